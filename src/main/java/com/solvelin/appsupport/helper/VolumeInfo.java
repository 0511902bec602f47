package com.solvelin.appsupport.helper;

import androidx.annotation.Nullable;

/**
 * A storage volume as AH.getVolumesInfo finds it.
 */
public class VolumeInfo
	{
	public final String path;
	/** null where the device does not tell */
	@Nullable
	public final Boolean isPrimary;
	/** e.g. "mounted"; null where the device does not tell */
	@Nullable
	public final String state;
	public final boolean readable;

	public VolumeInfo(String path, @Nullable Boolean isPrimary, @Nullable String state, boolean readable)
		{
		this.path = path;
		this.isPrimary = isPrimary;
		this.state = state;
		this.readable = readable;
		}
	}
