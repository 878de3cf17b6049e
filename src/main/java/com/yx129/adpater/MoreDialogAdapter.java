/*
 * Feeds a list of MoreDialogEntity items to an Android list view, one text row per item showing
 * its title. setData swaps in a new list and asks the view to redraw. getView inflates the row
 * layout only when no recycled row is passed in. It caches the title TextView in a HolderView
 * stored as the row's tag, so reused rows skip the findViewById lookup.
 */
package com.yx129.adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.yx129.R;
import com.yx129.bean.MoreDialogEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * "更多"对话框列表适配器
 */
public class MoreDialogAdapter extends BaseAdapter {

    private Context mContext;     //运行上下文
    private List<MoreDialogEntity> listData = new ArrayList<MoreDialogEntity>();  //列表数据
    private LayoutInflater listContainer;     //视图容器

    public MoreDialogAdapter(Context mContext) {
        this.mContext = mContext;
        listContainer = LayoutInflater.from(mContext);
    }

    /**
     * The given list is kept by reference, not copied, so later changes to it show on the next
     * redraw. It must not be null, because getCount and getView call it directly.
     */
    public void setData(List<MoreDialogEntity> listData) {
        this.listData = listData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return listData.size();
    }

    @Override
    public Object getItem(int position) {
        return listData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow row order and change whenever setData
        // reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HolderView listItemView;  //自定义视图
        if (convertView == null) {
            listItemView = new HolderView();
            //获取list_item布局文件的视图
            convertView = listContainer.inflate(R.layout.more_dialog_list_item, null);
            listItemView.title = (TextView) convertView.findViewById(R.id.txt_more_dialog_content);
            //设置控件集到convertView
            convertView.setTag(listItemView);
        } else {
            // A recycled row always came from the branch above, so its tag already holds a
            // HolderView with the title view found.
            listItemView = (HolderView) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so a reused row never keeps the previous item's
        // title.
        listItemView.title.setText(listData.get(position).getTitle());
        return convertView;
    }

    //自定义视图
    private class HolderView {
        private TextView title;
    }
}
