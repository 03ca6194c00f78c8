/*
 * Binds a list of maps, each holding an AVObject under "avObject" and a flag under "isSelected",
 * to checkbox rows that show the object's "name" and an icon chosen by its "type". Selection state
 * lives in a static map from row position to Boolean. The constructor replaces that map and fills
 * it with false for every row, so the most recently built adapter's map is the one every caller
 * sees through the static getter and setter. getView reads that map first, and the row's own
 * "isSelected" flag can then only switch the box on.
 */
package com.bratatra.training.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.avos.avoscloud.AVObject;
import com.bratatra.training.R;

import java.util.HashMap;
import java.util.List;

/**
 * 用户添加感兴趣编程语言adapter
 */
public class AddLanguageListAdapter extends BaseAdapter {

    private Context context;
    private ListView mListView;
    private LayoutInflater layoutInflater;
    private List<HashMap<String,Object>> uTraining;
    /**
     * Static, so it is shared by all instances. Keys are the positions 0 to size-1 that exist when
     * the adapter is built.
     */
    private static HashMap<Integer,Boolean> isSelected;

    public AddLanguageListAdapter(List<HashMap<String,Object>> mTraining,
                                  Context context){
        this.uTraining = mTraining;
        this.context = context;
        layoutInflater = LayoutInflater.from(context);
        isSelected = new HashMap<Integer,Boolean>();
        // Must run after uTraining is set. getView unboxes the value for every position, so a
        // position with no entry throws NullPointerException.
        initData();
    }

    private void initData(){
        for(int i = 0; i < uTraining.size(); i++) {
            getIsSelected().put(i,false);
        }
    }

    @Override
    public int getCount() {
        return uTraining.size();
    }

    @Override
    public Object getItem(int position) {
        return uTraining.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        com.bratatra.training.bean.ViewHolder holder;
        // Inflates and looks up the children once per row view, then keeps them in the tag so
        // recycled views skip the findViewById calls.
        if (convertView == null) {
            holder=new com.bratatra.training.bean.ViewHolder();
            convertView = layoutInflater.inflate(R.layout.list_text_radiobutton_item, null);
            holder.imageview= (ImageView)convertView.findViewById(R.id.imageview);
            holder.textView= (TextView)convertView.findViewById(R.id.text_name);
            holder.checkbox= (CheckBox)convertView.findViewById(R.id.checkbox1);
            convertView.setTag(holder);
        }else {
            holder = (com.bratatra.training.bean.ViewHolder)convertView.getTag();
        }

        AVObject uTrainingObject = (AVObject)uTraining.get(position).get("avObject");
        String languageName = uTrainingObject.get("name").toString();
        holder.textView.setText(languageName);
        final String intId=uTrainingObject.get("type").toString();
        // Order matters. The shared map sets the state first, then a row flag of TRUE overrides
        // it, for example map false and flag TRUE gives a checked box; a false flag never
        // unchecks.
        holder.checkbox.setChecked(getIsSelected().get(position));
        // Each row map needs an "isSelected" entry, because toString on a missing one throws.
        Log.e("adapter",uTraining.get(position).get("isSelected").toString());
        // Reference comparison; autoboxed true is the cached Boolean.TRUE, so it matches.
        if(uTraining.get(position).get("isSelected")==Boolean.TRUE){
            holder.checkbox.setChecked(true);
        }
        // Types "1" to "9" pick a language icon and "1000" the add icon; any other value sets no
        // image, so a recycled view keeps its previous one.
        if(!intId.isEmpty()){
            if(intId.equals("1")){
                holder.imageview.setImageResource(R.mipmap.ic_android);
            }
            if(intId.equals("2")){
                holder.imageview.setImageResource(R.mipmap.ic_apple);
            }
            if (intId.equals("3")){
                holder.imageview.setImageResource(R.mipmap.ic_java);
            }
            if (intId.equals("4")){
                holder.imageview.setImageResource(R.mipmap.ic_pyt);
            }
            if (intId.equals("5")){
                holder.imageview.setImageResource(R.mipmap.ic_c);
            }
            if (intId.equals("6")){
                holder.imageview.setImageResource(R.mipmap.ic_php);
            }
            if (intId.equals("7")){
                holder.imageview.setImageResource(R.mipmap.ic_cpp);
            }
            if (intId.equals("8")){
                holder.imageview.setImageResource(R.mipmap.ic_ruby);
            }
            if (intId.equals("9")){
                holder.imageview.setImageResource(R.mipmap.ic_js);
            }
            if(intId.equals("1000")){
                holder.imageview.setImageResource(R.mipmap.ic_menu_add);
                holder.textView.setText(languageName);
            }

        }
        return convertView;
    }

    /**
     * Callers read and toggle selection by row position through these static accessors.
     */
    public static HashMap<Integer,Boolean> getIsSelected() {
        return isSelected;
    }

    public static void setIsSelected(HashMap<Integer,Boolean> isSelected) {
        AddLanguageListAdapter.isSelected = isSelected;
    }

}
