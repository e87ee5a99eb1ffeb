/*
 * Carries two lists of CategoriesB, conditions and categories; reading categories falls back to
 * conditions, so either list can fill the same getter.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.CategoriesB;

import java.util.List;

public class CategoriesP extends GeneralResultP {
    private List<CategoriesB> conditions;

    public List<CategoriesB> getConditions() {
        return conditions;
    }

    public void setConditions(List<CategoriesB> conditions) {
        this.conditions = conditions;
    }

    private List<CategoriesB> categories;

    /**
     * Falls back only on null: an empty categories list is returned as is, even when conditions
     * holds items.
     */
    public List<CategoriesB> getCategories() {
        return categories == null? conditions:categories;
    }

    public void setCategories(List<CategoriesB> categories) {
        this.categories = categories;
    }
}
