package com.solvelin.appsupport.adapter.item;

import android.content.Context;
import android.os.Parcel;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.Serializable;

/**
 * An item shown with a name and an optional icon (a tab, for example).
 */
public class ThumbItem extends Item implements Serializable
{
	private static final long serialVersionUID = 4262081545217360163L;

	/** 0 = no icon */
	@DrawableRes
	protected int iconRes;

	public ThumbItem() {}

	public ThumbItem(@Nullable String name, boolean selected, @DrawableRes int iconRes)
	{
		this.name = name;
		this.selected = selected;
		this.iconRes = iconRes;
	}

	public void readFromParcel(@NonNull Parcel in)
	{
		name = in.readString();
		selected = in.readByte() != 0;
		iconRes = in.readInt();
	}

	/** Returns a Drawable, a drawable resource id (Integer) or null */
	@Nullable
	public Object getIcon(@NonNull Context context)
	{
		return iconRes != 0 ? iconRes : null;
	}
}
