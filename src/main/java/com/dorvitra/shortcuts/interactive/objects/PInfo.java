/*
 * A serializable entry describing one installed app: its label, package name, selection and
 * visibility flags, and an icon. Gson persists only the fields marked @Expose, so the icon is not
 * saved. Equality and hashing depend only on the package name.
 */
package com.dorvitra.shortcuts.interactive.objects;

import android.graphics.drawable.Drawable;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PInfo implements Serializable {
    @Expose
    public String label = "";
    @Expose
    public String packageName = "";
    @Expose
    public boolean checked = false;
    @Expose
    public boolean enabled = true;
    @Expose
    public boolean system = false;
    @Expose
    public boolean hidden = false;
    @Expose
    public boolean visible = true;
    public Drawable icon;

    @Override
    public boolean equals(Object o2) {
        // Only objects of exactly this class can be equal, and only the package name is compared.
        // Two entries with different labels or flags but the same package therefore count as
        // equal, and they also share a hash code.
        if (o2.getClass() != PInfo.class) {
            return false;
        }
        PInfo p2 = (PInfo) o2;
        return p2.packageName.equals(packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
