/*
 * A capped two-level work queue for AsyncLoadTask objects, drained by lazily started worker
 * threads and keyed by task id so that only one task per id loads at a time. pushBack and
 * pushBackAsLow enqueue and start workers, and each worker loops in run through popNextTask,
 * AsyncLoadTask.load and postResult. A later task whose id is already loading is parked in
 * mRunningTasks instead of queued. postResult hands the finished task to every task parked under
 * its id. All shared state is guarded by the mRunningTasks monitor, which also carries the
 * wait/notify signalling.
 */
package com.miui.gallery.StorageExplorer;

import android.os.Process;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

public class AsyncLoadTaskStack implements Runnable {
	
	private static enum State {
		RUNNING, STOPPED
	}

	/**
	 * 运行状态
	 */
	private State mState = State.STOPPED;

	/**
	 * 工作线程
	 */
	private ArrayList<Thread> mThreads = new ArrayList<Thread>();

	/**
	 * 工作线程的优先级
	 */
	private int mThreadPriority;

	/**
	 * 工作线程数量
	 */
	private int mWorkThreadNum = 1;
	
	/**
	 * 高优先级堆栈长度
	 */
	private int mMaxTaskNum = 25;
	
	/**
	 * 低优先级堆栈长度
	 */
	private int mMaxLowTaskNum = 25;
	
	/**
	 * 正在执行的任务，按任务 id 分组
	 */
	private HashMap<String, ArrayList<AsyncLoadTask>> mRunningTasks =
			new HashMap<String, ArrayList<AsyncLoadTask>>();
	
	/**
	 * 高优先级任务堆栈
	 */
	private LinkedList<AsyncLoadTask> mTaskStack =
			new LinkedList<AsyncLoadTask>();
	
	/**
	 * 低优先级任务堆栈
	 */
	private LinkedList<AsyncLoadTask> mLowTaskStack =
			new LinkedList<AsyncLoadTask>();
	
	public AsyncLoadTaskStack(){
		mThreadPriority = Process.THREAD_PRIORITY_BACKGROUND;
	}

	public void setThreadPriority(int thread_priority){
		mThreadPriority = thread_priority;
	}
	
	public void setWorkThreadNum(int num){
		mWorkThreadNum = Math.max(0, num);
	}
	
	/**
	 * The low queue gets twice the cap, e.g. setMaxNum(10) gives 10 high and 20 low slots.
	 */
	public void setMaxNum(int max){
		setMaxTaskNum(max);
		setMaxLowTaskNum(max * 2);
	}
	
	public void setMaxTaskNum(int maxNum){
		mMaxTaskNum = Math.max(0, maxNum);
	}
	
	public void setMaxLowTaskNum(int maxNum){
		mMaxLowTaskNum = Math.max(0, maxNum);
	}
	
	/**
	 * Tasks already parked under a running id are kept and still get their result.
	 */
	public void clearPendingTask(){
		synchronized (mRunningTasks) {
			mTaskStack.clear();
			mLowTaskStack.clear();
		}
	}
	
	public void pushBack(AsyncLoadTask task){
		pushBack(task, mTaskStack, mMaxTaskNum);
	}
	
	public void pushBackAsLow(AsyncLoadTask task){
		pushBack(task, mLowTaskStack, mMaxLowTaskNum);
	}
	
	/**
	 * Tasks are added at the tail and evicted from the head, so when full the oldest pending task
	 * is dropped. Even with max 0 the new task is still stored, because eviction stops once the
	 * queue is empty.
	 */
	private void pushBack(AsyncLoadTask task, LinkedList<AsyncLoadTask> stack, int max){
		synchronized (mRunningTasks) {
			String id = task.getId();
			ArrayList<AsyncLoadTask> list = mRunningTasks.get(id);
			if(list != null){
				list.add(task);
			}else{
				while(!stack.isEmpty() && stack.size() >= max){
					stack.removeFirst();
				}

				stack.addLast(task);
				mRunningTasks.notifyAll();
				// Dead workers are pruned before topping up so the count compared with
				// mWorkThreadNum covers live threads only.
				for(int i = mThreads.size() - 1; i >= 0; --i){
					if(!mThreads.get(i).isAlive()){
						mThreads.remove(i);
					}
				}

				while(mThreads.size() < mWorkThreadNum){
					Thread t = new Thread(this, "Gallery/AsyncLoadTaskStack" + mWorkThreadNum);
					mThreads.add(t);
					t.start();
				}
			}
		}
	}
	
	/**
	 * The high queue is drained before the low one, oldest first in each. When nothing runnable
	 * was taken in a pass, the thread waits until pushBack notifies.
	 */
	private AsyncLoadTask popNextTask() throws InterruptedException{
		AsyncLoadTask task = null;
		
		while(task == null){
			synchronized (mRunningTasks) {
				if(!mTaskStack.isEmpty()){
					task = mTaskStack.removeFirst();
				}
				
				if(task == null && !mLowTaskStack.isEmpty()){
					task = mLowTaskStack.removeFirst();
				}
				
				if(task != null){
					String id = task.getId();
					ArrayList<AsyncLoadTask> list = mRunningTasks.get(id);
					if(list == null){
						// The list starts with the task itself, so postResult also delivers the
						// result to the task that loaded it.
						list = new ArrayList<AsyncLoadTask>();
						list.add(task);
						mRunningTasks.put(id, list);
					}
					else{
						// 同 id 的任务正在执行，等待其结果
						list.add(task);
						task = null;
					}
				}
				
				if(task == null){
					mRunningTasks.wait();
				}
			}
		}

		return task;
	}
	
	/**
	 * The id is cleared under the lock, but results are delivered outside it so callbacks cannot
	 * block other workers.
	 */
	private void postResult(AsyncLoadTask finishedTask){
		ArrayList<AsyncLoadTask> list;
		String id = finishedTask.getId();

		synchronized (mRunningTasks) {
			list = mRunningTasks.get(id);
			mRunningTasks.put(id, null);
		}
		
		if(list != null){
			for(int i = 0; i < list.size(); i++){
				AsyncLoadTask task = list.get(i);
				task.postResult(finishedTask);
			}
		}
	}
	
	@Override
	public void run() {
		Process.setThreadPriority(mThreadPriority);
		mState = State.RUNNING;
		
		while(mState != State.STOPPED){
			try {
				AsyncLoadTask task = popNextTask();
				if(task != null){
					try {
						task.load();
					} finally {
						// Running this in finally clears the id even when load throws; otherwise
						// later tasks with that id would be parked with no result ever coming.
						postResult(task);
					}
				}
			}catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
