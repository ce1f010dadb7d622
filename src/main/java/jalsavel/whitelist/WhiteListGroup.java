/*
 * Holds one white-list group: a province, a region and its list of items, behind plain getters and
 * setters. Equality and hash code use only province and items, so two groups that differ only in
 * region are equal. The items compare through List.equals, which in turn relies on WhiteListItem
 * equality by code.
 */
package jalsavel.whitelist;

import java.util.List;
import java.util.Objects;

public class WhiteListGroup {
    private String province;
    private String region;
    private List<WhiteListItem> items;

    public List<WhiteListItem> getItems() {
        return items;
    }

    public String getRegion() {
        return region;
    }

    public String getProvince() {
        return province;
    }

    public void setItems(List<WhiteListItem> items) {
        this.items = items;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof WhiteListGroup)) {
            return false;
        }
        WhiteListGroup group = (WhiteListGroup) obj;
        return Objects.equals(this.province, group.province) && Objects.equals(this.items, group.items);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.province, this.items);
    }

}
