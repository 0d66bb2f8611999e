/*
 * Pairs one ImageInfo request with its target and forwards begin, cancel and result events to that
 * target. It also keeps a static list of LoadTasks in flight. postHandlerResult hands the result
 * to a Handler on the main looper, so the target and listener callbacks it triggers run on the UI
 * thread. The class lock guards the list, and cancelTask cancels and drops each task the judge
 * selects.
 */
package com.lb.library.image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lb.library.CollectionUtil;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LoadHolder
{
	private static final List<LoadTask> WORK_QUEUE = new LinkedList<LoadTask>();
	private static final Handler RESULT_HANDLER = new Handler(Looper.getMainLooper());

	private ITarget mTarget;
	private ImageInfo info;

	public LoadHolder(ITarget target, ImageInfo info)
	{
		mTarget = target;
		this.info = info;
	}

	public void handlerBegin(Bitmap bitmap)
	{
		if (mTarget != null)
		{
			mTarget.beginLoad(bitmap, info);
		}
	}
	
	public void handleCancel()
	{
	    if (mTarget != null)
        {
            mTarget.cancelLoad(info);
        }
	}

	public void postHandlerResult(final Bitmap bm)
	{
		RESULT_HANDLER.post(new Runnable()
		{
			@Override
			public void run()
			{
				handlerResult(bm);
			}
		});

	}

	public void handlerResult(Bitmap bm)
	{ 
		if (mTarget != null)
		{
			mTarget.finishLoad(bm, info);
		}
		// The listener is called even when there is no target.
		if (info.onLoadedListener != null)
		{
			info.onLoadedListener.onLoaded(mTarget, bm);
		}
	}

	public ImageInfo getInfo()
	{
		return info;

	}

	public static void addTask(LoadTask task)
	{
		synchronized (LoadHolder.class)
		{
			WORK_QUEUE.add(task);
		}
	}

	public static void removeTask(LoadTask task)
	{
		synchronized (LoadHolder.class)
		{
			WORK_QUEUE.remove(task);
		}
	}

	public static void cancelTask(CollectionUtil.Judge<LoadTask> judge)
	{
		synchronized (LoadHolder.class)
        {
            Iterator<LoadTask> iterator = WORK_QUEUE.iterator();
            while(iterator.hasNext())
            {
                LoadTask task = iterator.next();
                // task.cancel() calls the target's cancelLoad on the calling thread while the
                // class lock is still held.
                if (judge.canRemove(task))
                {
                    task.cancel();
                    iterator.remove();
                }
            }
        }
	}

}
