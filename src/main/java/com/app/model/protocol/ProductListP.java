/*
 * Bundles four lists, categories, banners, courses and products, on top of BaseListProtocol.
 * courses and products share the ProductB type but are separate fields, so filling one never fills
 * the other. Each list is null until its setter stores the list it is given.
 */
package com.app.model.protocol;

import com.app.model.protocol.bean.BannersB;
import com.app.model.protocol.bean.CategoriesB;
import com.app.model.protocol.bean.ProductB;

import java.util.List;

public class ProductListP extends BaseListProtocol{
    private List<CategoriesB> categories;
    private List<BannersB> banners;
    private List<ProductB> courses;
    private List<ProductB> products;

    public List<CategoriesB> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoriesB> categories) {
        this.categories = categories;
    }

    public List<BannersB> getBanners() {
        return banners;
    }

    public void setBanners(List<BannersB> banners) {
        this.banners = banners;
    }

    public List<ProductB> getCourses() {
        return courses;
    }

    public void setCourses(List<ProductB> courses) {
        this.courses = courses;
    }

    public List<ProductB> getProducts() {
        return products;
    }

    public void setProducts(List<ProductB> products) {
        this.products = products;
    }
}
