/*
 * Holds a white-list entry's name and code as a mutable bean. Equality and hash code use code
 * alone, so two items with the same code and different names are equal and land in the same hash
 * bucket.
 */
package jalsavel.whitelist;

import java.util.Objects;

/**
 * class to define item struct of a white list group
 */
public class WhiteListItem {
    private String name;
    private String code;

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!(obj instanceof WhiteListItem)) {
            return false;
        }
        WhiteListItem item = (WhiteListItem) obj;
        return Objects.equals(this.code, item.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.code);
    }
}
