/*
 * A Runnable for one load. execute registers it in LoadHolder's list and then hands it to the
 * executor. run loads through LoadHelper with disk lookup and OOM retries allowed, posts the
 * result unless cancelled, and then removes itself from the list. The task's CancelController is
 * shared with the helper, so cancel() also stops caching and posting.
 */
package com.lb.library.image;

import android.graphics.Bitmap;

import com.lb.library.CancelController;

import java.util.concurrent.Executor;

public class LoadTask implements Runnable
{
	private LoadHelper helper;
	private LoadHolder holder;
	private CancelController controller;

	public LoadTask(LoadHelper helper, LoadHolder holder)
	{
		this.helper = helper;
		this.holder = holder;
		this.controller = new CancelController();
	}

	@Override
	public void run()
	{
		if (!controller.isCanceled())
		{
			Bitmap bm = helper.loadBitmap(holder.getInfo(), controller, false, true);
			if (!controller.isCanceled())
			{
				holder.postHandlerResult(bm);
			}
		}
		LoadHolder.removeTask(this);
	}

	public void execute(Executor taskExecutor)
	{
		// The task is added before it is executed, so cancelTask can reach it even before it
		// starts.
		LoadHolder.addTask(this);
		taskExecutor.execute(this);
	}
	
	public String getTag()
	{
	    // The tag equals the cache key used by LoadHelper.
	    return holder.getInfo().toString();
	    
	}
	
	public void cancel()
	{
	    holder.handleCancel();
	    controller.cancel();
	}

}
