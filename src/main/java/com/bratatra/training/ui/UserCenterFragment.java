/*
 * Manages the profile screen: avatar, username and logout. The avatar is loaded from an
 * app-private file named by the user's object id. When a user is signed in, tapping the avatar
 * picks a gallery image (request 0), which onActivityResult sends to a 1:1 crop (request 2). The
 * cropped bitmap is shown, saved privately and to external storage, and then uploaded as an AVFile
 * set on the user. The edit icon toggles the username field between read-only and editable and
 * saves on the second tap. Logout resets the shared Constant state and tells the host activity
 * through UserCenterCallbacks.
 */
package com.bratatra.training.ui;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.avos.avoscloud.ProgressCallback;
import com.avos.avoscloud.SaveCallback;
import com.bratatra.training.R;
import com.bratatra.training.response.UserTraining;
import com.bratatra.training.util.Constant;
import com.bratatra.training.util.UtilMethod;
import com.bratatra.training.view.CircleImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UserCenterFragment extends Fragment {
	/**
	 * The fragment argument representing the section number for a fragment.
	 */
	private static final String ARG_SECTION_NUMBER = "section_number";
	private static final String IMAGE_FILE_NAME = "faceImage.jpg";
	private CircleImageView userAvatar;
	private TextView textUsername;
	private EditText edit_username;
	private ImageView ivEditUserName;
	private Button btnLogout;
	/**
	 * Tracks whether the username field is in edit mode; the edit icon flips it on each tap.
	 */
	private boolean isEditUserName = false;
	private SharedPreferences mSharedPreferences;
	private ActionBar actionBar;
	private Uri imageUri;
	/**
	 * Entries of the avatar chooser dialog; an entry's index is the which value handled in the
	 * dialog's click switch.
	 */
	private String[] items = new String[] { "选择本地图片" }; 
	private String username = null;
	private String TAG = "UserCenterFragment";
	private UserCenterCallbacks mCallbacks;
	/**
	 * Returns a new instance of this fragment for the given section number.
	 */
	public static UserCenterFragment newInstance(int sectionNumber) {
		// The section number stored here is read back in onAttach, so the fragment must be created
		// through this method for onAttach to find the argument.
		UserCenterFragment fragment = new UserCenterFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_user_center,
				container, false);

		Environment.getExternalStorageDirectory();
		mSharedPreferences = getActivity().getSharedPreferences("user",
				Context.MODE_PRIVATE);
		actionBar = getActivity().getActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		
		//用户头像
		userAvatar = (CircleImageView) rootView.findViewById(R.id.user_avatar);
		// If no user is signed in, or the private avatar file cannot be read or decoded, the
		// bundled default image is shown instead.
		if (AVUser.getCurrentUser() != null && getUserImageFile(AVUser.getCurrentUser().getObjectId()) != null) {
			userAvatar
					.setImageBitmap(getUserImageFile(AVUser.getCurrentUser()
							.getObjectId()));
		} else {
			userAvatar.setImageResource(R.drawable.toux);
		}
		userAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Signed-out users are sent to SignInActivity instead of the chooser.
				if (AVUser.getCurrentUser() != null) {
					new AlertDialog.Builder(getActivity()).setTitle("设置头像")
							.setItems(items, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									switch (which) {
									case 0:
										// Request code 0 returns the picked image URI to
										// onActivityResult, which hands it to startPhotoZoom.
										Intent intent = new Intent(
												Intent.ACTION_PICK, null);
										intent.setDataAndType(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												"image/*");
										startActivityForResult(intent, 0);
										break;
									case 1:
										Intent intentFromCapture = new Intent(
												MediaStore.ACTION_IMAGE_CAPTURE);
										// 判断存储卡是否可以用，可用进行存储
										if (UtilMethod.hasSdcard()) {
											intentFromCapture.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															Environment
																	.getExternalStorageDirectory(),
															IMAGE_FILE_NAME)));
										}
										break;
									}
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).show();
				} else {
					startActivity(new Intent(getActivity(), SignInActivity.class));
				}
			}
		});
		
		//登陆用户名
		if(AVUser.getCurrentUser() != null){
			username = AVUser.getCurrentUser().getUsername();
		}else{
			username = "请登录";
		}
		textUsername = (TextView) rootView.findViewById(R.id.text_username);
		edit_username = (EditText) rootView.findViewById(R.id.edit_username);
		ivEditUserName = (ImageView) rootView.findViewById(R.id.iv_editUserName);
		btnLogout = (Button) rootView.findViewById(R.id.button_logout);
		
		// 设置用户名
		textUsername.setText(username);
		edit_username.setText(username);
		edit_username.setEnabled(false);
		
		ivEditUserName.setImageResource(R.drawable.ic_menu_edit);
		ivEditUserName.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String textUserName = edit_username.getText().toString();
		
				// Second tap: lock the field, restore the edit icon and save the typed text as the
				// username; the save's outcome is only logged.
				if (isEditUserName) {
					isEditUserName = false;
					edit_username.setEnabled(isEditUserName);
					ivEditUserName.setImageResource(R.drawable.ic_menu_edit);
					Constant.AVUSER.setUsername(textUserName);
					Constant.AVUSER.saveInBackground(new SaveCallback() {
						@Override
						public void done(AVException e) {
							if (e == null) {
								Log.i("UpdateUserName", "Save successfully.");
							} else {
								Log.e("UpdateUserName", "Save failed."
										+ e.getMessage());
							}
						}
					});
				} else {
					// First tap: unlock the field and show a checkmark to signal that the next tap
					// confirms the edit.
					isEditUserName = true;
					edit_username.setEnabled(isEditUserName);
					ivEditUserName
							.setImageResource(R.drawable.ic_checkmark_holo_light);
				}
			}
		});
		
		// 退出登录
		btnLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AVUser.logOut();
				// Reassigned from getCurrentUser after logOut, so Constant.AVUSER reflects the
				// signed-out state.
				Constant.AVUSER = AVUser.getCurrentUser();
				// The training list is rebuilt with two default entries, Android (type 1) then iOS
				// (type 2), and the shared adapter is notified so the list redraws.
				Constant.TRAINING_LANGUAGE.clear();
				UserTraining utIOS = new UserTraining();
				utIOS.setName("iOS");
				utIOS.setType("2");
				UserTraining utAndroid = new UserTraining();
				utAndroid.setName("Android");
				utAndroid.setType("1");
				Constant.TRAINING_LANGUAGE.add(utAndroid);
				Constant.TRAINING_LANGUAGE.add(utIOS);
				PlaceholderFragment.adapter.notifyDataSetChanged();
				Constant.isLogin = false;
				// Stores the sign flag as false so the signed-in state is not restored from
				// preferences.
				sharedUserInfo();
				edit_username.setText("请登录");
				// Requires the host activity to implement UserCenterCallbacks.
				mCallbacks.onLogOutSelected(0);
				
			}
		});
		return rootView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		((MainActivity) activity).onSectionAttached(getArguments().getInt(
				ARG_SECTION_NUMBER));
		// The host must be a MainActivity for the section call above. If it is not a
		// UserCenterCallbacks, the cast failure is ignored and mCallbacks stays null.
		try {
			mCallbacks = (UserCenterCallbacks) activity;
		} catch (Exception ex) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Dropping the reference stops the fragment from calling into a detached activity.
		mCallbacks = null;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page interval begun in onResume.
		AVAnalytics.onFragmentEnd("UserCenterFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		AVAnalytics.onFragmentStart("UserCenterFragment");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 结果码不等于取消时候
		if (resultCode != Activity.RESULT_CANCELED) {
			// Request code 0 is a gallery pick, 1 reads the captured file from external storage,
			// and 2 is the crop result. A cancelled result skips all of them, but super still
			// runs.
			switch (requestCode) {
			case 0:
				startPhotoZoom(data.getData());
				break;
			case 1:
				if (UtilMethod.hasSdcard()) {
					File tempFile = new File(
							Environment.getExternalStorageDirectory()
									+ IMAGE_FILE_NAME);
					startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					// Without external storage a toast is shown and no crop starts.
					Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！",
							Toast.LENGTH_LONG).show();
				}

				break;
			case 2:
				// The crop may return no intent, in which case the avatar is left unchanged.
				if (data != null) {
					getImageToView(data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Request code 2 routes the cropped result back to onActivityResult. With return-data
		// true, the crop app puts the 200x200 bitmap into the result extras under "data", which
		// getImageToView reads.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("return-data", true);

		startActivityForResult(intent, 2);
	}

	/**
	 * 保存裁剪之后的图片数据，并上传到AVOS， 保存路径为data/data/包名/files/文件名
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			userAvatar.setImageDrawable(drawable);

			// 保存到本地
			saveImage(photo);
			saveImageInSDCard(
					photo,
					Environment.getExternalStorageDirectory() + File.separator
							+ fileName);
		}
	}

	/**
	 * Fixed when the fragment is constructed as the current user's object id plus .jpg, or null
	 * when nobody is signed in. All local avatar reads and writes use this name.
	 */
	private String fileName = AVUser.getCurrentUser() == null ? null : AVUser.getCurrentUser().getObjectId() + ".jpg";

	/**
	 * 保存图片到本地
	 * 
	 * @param bitmap
	 */
	public void saveImage(Bitmap bitmap) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier avatar file, and JPEG quality 30 keeps the file
			// small.
			fos = getActivity().openFileOutput(fileName, Context.MODE_PRIVATE);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			fos.write(baos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			// If opening the file failed, fos is null and the resulting close error is caught and
			// printed here.
			try {
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public InputStream Bitmap2InputStream(Bitmap bm, int quality) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Compresses to PNG in memory and returns a stream over the bytes; PNG is lossless, so
		// Android ignores the quality argument.
		bm.compress(Bitmap.CompressFormat.PNG, quality, baos);
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		return is;
	}

	/**
	 * 把头像图片上传到AVOS中
	 * 
	 * @param filePath
	 *            文件绝对路径
	 */
	public void uploadImage(String filePath) {
		AVFile file;
		try {
			// The remote file is named after the user's object id, matching the local fileName.
			file = AVFile
					.withAbsoluteLocalPath(AVUser.getCurrentUser()
							.getObjectId() + ".jpg", filePath);
			
			AVUser avUser = AVUser.getCurrentUser();
			// The user save and the file save below are started independently, so neither waits
			// for the other.
			avUser.put("portrait", file);
			// 保存用户信息
			avUser.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException e) {
					if (e != null) {
						// 保存失败，输出错误信息
						Log.e(TAG, "上传头像upload portrait：" + e.getMessage());
					} else {
						// 保存成功
						Log.e(TAG, "上传头像 OK");
					}

				}
			});

			file.saveInBackground(new SaveCallback() {

				@Override
				public void done(AVException e) {
					if (e != null) {
						Log.e(TAG, "上传头像失败：" + e.getMessage());
					} else {
						Log.i(TAG, "上传头像成功");
						// The file's object id exists only after the file has been stored, so
						// headPortrait is written in this success callback.
						updateUserInfo("headPortrait", file.getObjectId());
					}
				}
			}, new ProgressCallback() {

				@Override
				public void done(Integer integer) {
					// Logs the upload progress value reported by each progress callback.
					System.out.println("uploading: " + integer);

					Log.i(TAG, "uploading: " + integer);
				}
			});

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		}

	}

	public void updateUserInfo(String key, String value) {
		// Sets one field on the current user and saves it in the background; the result is
		// ignored.
		AVUser.getCurrentUser().put(key, value);
		AVUser.getCurrentUser().saveInBackground(new SaveCallback() {

			@Override
			public void done(AVException e) {
			}
		});
	}

	public void sharedUserInfo() {
		SharedPreferences mSharedPreferences = this.getActivity()
				.getSharedPreferences("user", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putBoolean("sign", false);
		// commit writes synchronously, so the flag is stored before logout continues.
		editor.commit();
	}

	public Bitmap getUserImageFile(String objectId) {
		FileInputStream in = null;
		byte[] buf = new byte[1024];
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		try {

			in = getActivity().openFileInput(fileName);
			// Copies the file in 1024-byte chunks until read reports -1 at end of stream.
			while (true) {
				int length = in.read(buf);
				if (length == -1)
					break;
				bout.write(buf, 0, length);
			}

			byte[] content = bout.toByteArray();
			Bitmap b = Bytes2Bitmap(content);
			return b;
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			try {
				in.close();
				bout.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	public Bitmap Bytes2Bitmap(byte[] b) {
		// An empty file yields null; decodeByteArray also returns null for bytes it cannot decode.
		if (b.length != 0) {
			return BitmapFactory.decodeByteArray(b, 0, b.length);
		} else {
			return null;
		}
	}

	public void saveImageInSDCard(Bitmap bitmap, String filePath) {
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(filePath);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 30, baos);
			InputStream isBm = new ByteArrayInputStream(baos.toByteArray());

			// Copies the compressed bytes into the file one at a time.
			while (true) {
				int tmp = isBm.read();
				if (tmp != -1) {
					fos.write(tmp);
				} else {
					break;
				}
			}
			fos.close();
			isBm.close();

			// The upload starts only after the file is fully written and closed; an I/O exception
			// above skips it.
			uploadImage(filePath);

		} catch (FileNotFoundException e) {

			e.printStackTrace();
		} catch (IOException e) {

			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	
	
	/**
	 * 由Activity实现的回调，点击注销后调用
	 */
	public interface UserCenterCallbacks {
		/**
		 * Called from the logout button with 0.
		 */
		public void onLogOutSelected(int logout);
	}
}
