/*
 * Builds one CheckBox per category from ProfilePresenter and keeps the check states in a
 * position-keyed map that the caller owns. Each change writes the map and then rebuilds the whole
 * selection, so the view receives the complete set of checked categories rather than the single
 * change.
 */
package com.app.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.app.model.protocol.bean.CategoriesB;
import com.app.presenter.ProfilePresenter;
import com.app.view.ActionView;

import java.util.HashMap;

/**
 * The interest courses as check boxes; every change hands the checked ids and names, each joined
 * with ",", to the view's onSelectWithExtra.
 */
public class InterestAdapter extends BaseAdapter {

    private ActionView view;
    private ProfilePresenter presenter;
    /**
     * Positions missing from the map count as unchecked; the map comes from the caller, so its
     * changes are visible outside the adapter.
     */
    private HashMap<Integer, Boolean> checked;

    public InterestAdapter(ActionView view, ProfilePresenter presenter, HashMap<Integer, Boolean> checked) {
        this.view = view;
        this.presenter = presenter;
        this.checked = checked;
    }

    @Override
    public int getCount() {
        return presenter.getCategories().size();
    }

    @Override
    public Object getItem(int position) {
        return presenter.getCategory(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CheckBox box = convertView instanceof CheckBox ? (CheckBox) convertView : new CheckBox(parent.getContext());
        // A recycled box still carries the listener of its previous position; removing it first
        // keeps setChecked below from writing the new state under the old position.
        box.setOnCheckedChangeListener(null);
        box.setText(presenter.getCategory(position).getName());
        box.setChecked(Boolean.TRUE.equals(checked.get(position)));
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                checked.put(position, isChecked);
                notifySelection();
            }
        });
        return box;
    }

    private void notifySelection() {
        StringBuilder ids = new StringBuilder();
        StringBuilder labels = new StringBuilder();
        // Example: positions 1 and 3 checked, with ids 4 and 7 and names A and B, send "4,7" and
        // "A,B"; with none checked both strings are empty.
        for (int i = 0; i < getCount(); i++) {
            if (Boolean.TRUE.equals(checked.get(i))) {
                CategoriesB category = presenter.getCategory(i);
                ids.append(ids.length() > 0 ? "," : "").append(category.getId());
                labels.append(labels.length() > 0 ? "," : "").append(category.getName());
            }
        }
        view.onSelectWithExtra(ids.toString(), labels.toString());
    }
}
