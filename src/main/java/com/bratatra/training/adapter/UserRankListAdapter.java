/*
 * Renders ranking rows from maps holding an AVUser under "avuser". A null user becomes a gray
 * placeholder row with a fixed text in place of the skipped ranks. For real users, the avatar
 * loads through Universal Image Loader and the name comes from setUsername. Positions 0 to 2 get
 * medal images, position 11 shows the row's "order" entry, and the other rows show position plus
 * one. The number on the right depends on fragmentType, which is matched against the FRAGMENT_PAGE
 * constants of three ranking fragments.
 */
package com.bratatra.training.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.avos.avoscloud.AVFile;
import com.avos.avoscloud.AVUser;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.bratatra.training.R;
import com.bratatra.training.activity.CorrectReateRankFragment;
import com.bratatra.training.activity.QuestionSumRankFragment;
import com.bratatra.training.activity.SalaryRankFragment;
import com.bratatra.training.listener.AnimateFirstDisplayListener;
import com.bratatra.training.util.Constant;

import java.text.NumberFormat;
import java.util.HashMap;
import java.util.List;

/**
 * This is adapter of Ranking List
 * Including list's image of user and its number detail info
 *
 */
public class UserRankListAdapter extends BaseAdapter {

    private static final String[] IMAGE_URLS = Constant.IMAGES;

    private LayoutInflater inflater;
    private List<HashMap<String, Object>> userList;

    /**
     * One listener instance is shared by every row's image request.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private int fragmentType;
    private DisplayImageOptions options;

    public UserRankListAdapter(Context context, List<HashMap<String,Object>> list, int fragmentType) {
        inflater = LayoutInflater.from(context);
        this.userList = list;
        this.fragmentType = fragmentType;

        // ic_fail is shown while an image loads, when the URL is null and when loading fails.
        // Images are cached in memory and on disk, and EXIF orientation is applied.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_fail)
                .showImageForEmptyUri(R.drawable.ic_fail)
                .showImageOnFail(R.drawable.ic_fail)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
    }

    @Override
    public int getCount() {
        return userList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder ;

        if (view == null) {
            // Passing the parent with false applies the ListView's layout params without attaching
            // the view twice.
            view = inflater.inflate(R.layout.item_list_image, parent, false);
            holder = new ViewHolder();
            holder.textOrder = (TextView) view.findViewById(R.id.text_order);
            holder.textUserName = (TextView) view.findViewById(R.id.text_username);
            holder.textSalary = (TextView) view.findViewById(R.id.text_salary);
            holder.image = (ImageView) view.findViewById(R.id.image);
            holder.imageOrder = (ImageView) view.findViewById(R.id.image_order);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Reset on every bind, because a recycled view may come from a placeholder row that turned
        // it gray.
        view.setBackgroundColor(view.getResources().getColor(R.color.white));
        // A default that the branches below overwrite or hide.
        holder.textOrder.setText(""+(position+1));

        AVUser userObject = (AVUser)userList.get(position).get("avuser");

        if(userObject!=null) {
            // A recycled view may come from a placeholder row, which hid these two.
            holder.image.setVisibility(View.VISIBLE);
            holder.textSalary.setVisibility(View.VISIBLE);
            AVFile avFile = userObject.getAVFile("portrait");
            String imageUrl = null;
            // With no portrait file, imageUrl stays null and the loader shows the empty-URI image.
            if (avFile != null)
                imageUrl = avFile.getUrl();
            ImageLoader.getInstance().displayImage(imageUrl, holder.image, options, animateFirstListener);

            setUsername(holder, userObject);

            // setImageOrder only handles positions 0 to 2, which this check guarantees.
            if(position < 3) {
                Log.d("position",""+position);
                setImageOrder(holder, position);
            } else if (position == 11) {
                holder.imageOrder.setVisibility(View.GONE);
                holder.textOrder.setVisibility(View.VISIBLE);
                holder.textOrder.setText("" + userList.get(position).get("order"));
            } else {
                // Restores the visibility that medal rows or placeholder rows may have changed on
                // a recycled view.
                holder.textOrder.setVisibility(View.VISIBLE);
                holder.imageOrder.setVisibility(View.GONE);
                holder.textOrder.setText("" + (position+1));
            }

            setNumber(holder, userObject, fragmentType);
        } else {
            // The image and the salary text are made visible again in the other branch; the order
            // views are reset by the position branches.
            holder.textOrder.setVisibility(View.INVISIBLE);
            holder.imageOrder.setVisibility(View.INVISIBLE);
            holder.image.setVisibility(View.INVISIBLE);
            holder.textSalary.setVisibility(View.INVISIBLE);
            view.setBackgroundColor(view.getResources().getColor(R.color.item_gray));
            holder.textUserName.setText("………此处省略若干人");
        }

        return view;
    }

    /**
     * Prefers "nickname" and falls back to the username. When the name equals the phone number,
     * only characters 7 to 10 follow "bratatra", so the name needs at least 11 characters. For
     * example, 12345678901 shows as bratatra8901.
     */
    private void setUsername(ViewHolder holder, AVUser userObject) {
        String username = userObject.getString("nickname");
        String mobilePhoneNumber = userObject.getMobilePhoneNumber();
        // The result must be non-null, because equals is called on it next.
        if(username == null)
            username = userObject.getUsername();
        if(username.equals(mobilePhoneNumber))
            holder.textUserName.setText("bratatra"+username.substring(7,11));
        else
            holder.textUserName.setText(username);
    }

    /**
     * Makes all four views visible first, then swaps the order text for the gold, silver or bronze
     * image for positions 0, 1 and 2.
     */
    private void setImageOrder(ViewHolder holder, int position) {
        holder.textOrder.setVisibility(View.VISIBLE);
        holder.imageOrder.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.VISIBLE);
        holder.textSalary.setVisibility(View.VISIBLE);
        switch (position) {
            case 0:
                holder.textOrder.setVisibility(View.GONE);
                holder.imageOrder.setVisibility(View.VISIBLE);
                holder.imageOrder.setImageResource(R.mipmap.ic_winner_gold);
                break;
            case 1:
                holder.textOrder.setVisibility(View.GONE);
                holder.imageOrder.setVisibility(View.VISIBLE);
                holder.imageOrder.setImageResource(R.mipmap.ic_winner_silver);
                break;
            case 2:
                holder.textOrder.setVisibility(View.GONE);
                holder.imageOrder.setVisibility(View.VISIBLE);
                holder.imageOrder.setImageResource(R.mipmap.ic_winner_bronze);
                break;
        }
    }

    /**
     * Set the salary, question number and accuracy of the User info
     */
    private void setNumber(ViewHolder holder, AVUser user, int fragment) {

        if(fragment == SalaryRankFragment.FRAGMENT_PAGE) {
            // "salary" and, below, "completeQuestion" must be present, since toString on a missing
            // field throws. Any fragment value other than these three leaves a recycled view's
            // previous text.
            String userSalary = user.get("salary").toString();
            holder.textSalary.setText("￥："+userSalary);
        }else if(fragment == QuestionSumRankFragment.FRAGMENT_PAGE){
            String number = user.get("completeQuestion").toString();
            holder.textSalary.setText(number+"题");
        }else if(fragment == CorrectReateRankFragment.FRAGMENT_PAGE){
            // "accuracy" is a fraction that the percent format multiplies by 100, for example
            // 0.853 shows as 85%.
            double correctRate = user.getNumber("accuracy").doubleValue();
            NumberFormat nt = NumberFormat.getPercentInstance();
            nt.setMinimumFractionDigits(0);
            holder.textSalary.setText(nt.format(correctRate) + "正确率");
        }
    }

}
