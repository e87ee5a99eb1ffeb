package com.app.form;

import com.app.model.base.BaseBean;
import com.app.model.protocol.bean.CategoriesB;

import java.util.ArrayList;
import java.util.List;

/**
 * The "param" of the course list screens and of the category picker: which list (type), its
 * title, the category chosen and the categories to offer.
 */
public class CourseListParam extends BaseBean {
    /** 2 hot courses, 4 one category, 5 one age condition, 12 children's, 13 adults' courses. */
    public int type;
    public String title;
    /** The category id to filter by; -1 filters nothing. */
    public int categoryId = -1;
    public boolean showAll;
    public List<CategoriesB> categories = new ArrayList<CategoriesB>();
    /** The param whose categories a list offers: itself, unless another one's is handed on. */
    public CourseListParam data = this;
    private CategoriesB category;

    public CourseListParam(int type) {
        this.type = type;
    }

    public CourseListParam(int type, String title) {
        this.type = type;
        this.title = title;
    }

    public List<CategoriesB> getCategories() {
        return categories;
    }

    public CategoriesB getCategory() {
        return category;
    }

    public void setCategory(CategoriesB category) {
        this.category = category;
    }
}
