/*
 * Value pair of a view id and its parent id; equals and hashCode compare both fields, so instances
 * with the same pair act as one key.
 */
package com.bravolor.sdk.xutils.view;

@SuppressWarnings("ALL")
final class ViewInfo {
    public int value;
    public int parentId;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ViewInfo viewInfo = (ViewInfo) o;

        if (value != viewInfo.value) return false;
        return parentId == viewInfo.parentId;

    }

    @Override
    public int hashCode() {
        int result = value;
        result = 31 * result + parentId;
        return result;
    }
}
