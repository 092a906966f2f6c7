/*
 * Collects id, icon and title triples, then builds a new modal ListPopupWindow on every show call,
 * with rows rendered from that same list. A clicked position is translated back to the stored id
 * before IContextMenuListener hears of it. Items are meant to be added before show, which hands
 * the list to the adapter, and every dismissal ends in onPopupMenuClosed.
 */
package company.km.syncdji.android.ui.menu;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A popup list under an anchor. A selected row reports the id given to addMenuItem, not its
 * position.
 */
public class MenuPopup {
    private final IContextMenuListener _listener;
    private final List<Item> _items = new ArrayList<>();

    public MenuPopup(IContextMenuListener listener) {
        _listener = listener;
    }

    public void addMenuItem(int id, @DrawableRes int icon, String title) {
        _items.add(new Item(id, icon, title));
    }

    public void show(Activity activity, View anchor) {
        ListPopupWindow popup = new ListPopupWindow(activity);
        popup.setAnchorView(anchor);
        popup.setModal(true);
        // Turns 220 dp into pixels: at density 2.0 the popup is 440 px wide, and the cast drops
        // any fraction.
        popup.setWidth((int) (220 * activity.getResources().getDisplayMetrics().density));
        popup.setAdapter(new ArrayAdapter<Item>(activity, android.R.layout.simple_list_item_1, _items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // simple_list_item_1 has a TextView as its root, so the cast holds; the base
                // adapter would show Item's default toString, which the title below overwrites.
                TextView view = (TextView) super.getView(position, convertView, parent);
                Item item = getItem(position);
                view.setText(item.Title);
                // Only a left drawable is set, and passing 0 for a side means no drawable there.
                view.setCompoundDrawablesWithIntrinsicBounds(item.Icon, 0, 0, 0);
                // Reuses the row's left padding as the gap between icon and text.
                view.setCompoundDrawablePadding(view.getPaddingLeft());
                return view;
            }
        });
        popup.setOnItemClickListener((parent, view, position, id) -> {
            // Dismissing first makes the dismiss listener report onPopupMenuClosed before the
            // selection is reported.
            popup.dismiss();
            // The position indexes _items in insertion order, the same order the adapter shows,
            // and is mapped to the caller's id.
            _listener.onContextMenuItemSelected(_items.get(position).Id);
        });
        // Fires for every way the popup closes, including touches outside it and the dismiss in
        // the click handler.
        popup.setOnDismissListener(_listener::onPopupMenuClosed);
        popup.show();
    }

    private static class Item {
        final int Id;
        final int Icon;
        final String Title;

        Item(int id, int icon, String title) {
            Id = id;
            Icon = icon;
            Title = title;
        }
    }

    /**
     * Gets the id of a clicked row and a notice each time the popup closes, whether or not a row
     * was picked.
     */
    public interface IContextMenuListener {
        /**
         * @param position the id given to addMenuItem
         */
        void onContextMenuItemSelected(int position);

        void onPopupMenuClosed();
    }
}
