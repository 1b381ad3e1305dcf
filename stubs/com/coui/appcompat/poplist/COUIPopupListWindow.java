// Stand-in for the weather app's (com.coloros.weather2) bundled popup list: a PopupWindow listing
// the items' titles. setItemList is hooked by the module and runs through XposedBridge.invokeHooked.
package com.coui.appcompat.poplist;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import de.robv.android.xposed.XposedBridge;

import java.util.ArrayList;
import java.util.List;

public class COUIPopupListWindow extends PopupWindow {
    private final ListView list;
    private List<PopupListItem> items = new ArrayList<>();

    public COUIPopupListWindow(Context context) {
        super(context);
        list = new ListView(context);
        setContentView(list);
        setWidth(ListView.LayoutParams.WRAP_CONTENT);
        setHeight(ListView.LayoutParams.WRAP_CONTENT);
    }

    @SuppressWarnings("unchecked")
    public void setItemList(List items) {
        try {
            XposedBridge.invokeHooked(getClass().getMethod("setItemList", List.class), this,
                    new Object[]{items}, args -> {
                        this.items = new ArrayList<>((List<PopupListItem>) args[0]);
                        return null;
                    });
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Throwable e) {
            throw new IllegalStateException(e);
        }
    }

    public List getItemList() {
        return items;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        list.setOnItemClickListener(listener);
    }

    public void showAtAboveOrBelow(View anchor) {
        List<String> titles = new ArrayList<>();
        for (PopupListItem item : items) titles.add(item.getTitle());
        list.setAdapter(new ArrayAdapter<>(anchor.getContext(), android.R.layout.simple_list_item_1, titles));
        showAsDropDown(anchor);
    }

    public void forceDismiss() {
        dismiss();
    }
}
