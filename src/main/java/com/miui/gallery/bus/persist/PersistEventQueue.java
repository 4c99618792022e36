/*
 * Buffers persist events for one module and drains them in batches on the shared
 * PersistEventQueueExecutor. dispatchEvent appends under a lock on the list and submits the drain
 * runnable. startHandleEvent snapshots and clears the buffer, passes the batch to the module's
 * observer, and feeds any events the observer returns back into PersistEventProducer, which may
 * route them to other module queues.
 */
package com.miui.gallery.bus.persist;

import android.os.SystemClock;

import com.miui.gallery.bus.contract.IGalleryEventContract;
import com.miui.gallery.bus.persist.event.IPersistEvent;
import com.miui.gallery.bus.persist.observer.PersistEventQueueExecutor;
import com.miui.gallery.bus.persist.observer.base.BaseModulePersistObserver;
import com.miui.gallery.util.BaseMiscUtil;
import com.miui.gallery.util.logger.DefaultLogger;

import java.util.ArrayList;
import java.util.List;

public class PersistEventQueue {
    private static final String TAG = "PersistEventQueue";
    /**
     * One runnable instance is reused for every submission, tagged with this queue's module.
     */
    public final Runnable mEventDispatchRunnable = this::startHandleEvent;
    public final IGalleryEventContract.Module mModule;
    public final BaseModulePersistObserver mModulePersistObserver;
    public final List<IPersistEvent> mEventQueue = new ArrayList<>();
    public final PersistEventQueueExecutor mQueueExecutor = PersistEventQueueExecutor.getInstance();

    public PersistEventQueue(IGalleryEventContract.Module module) {
        this.mModule = module;
        // May be null for modules the factory does not list; such queues still accept events but
        // discard them when drained.
        this.mModulePersistObserver = ModulePersistObserverFactory.getPersistObserverByModule(module);
    }

    public void dispatchEvent(IPersistEvent event) {
        if(event==null){
            DefaultLogger.e(TAG, "dispatchEvent error for module[%s] => event is null", this.mModule);
            return;
        }

        // Events for another module are rejected, because this queue's observer handles only its
        // own module.
        if(event.getModule() != this.mModule){
            DefaultLogger.e(TAG, "dispatchEvent error => queueModule[%s] != eventModule[%s]",this.mModule, event.getModule());
            return;
        }

        synchronized (mEventQueue){
            mEventQueue.add(event);
        }

        notifyHandlerDispatchEvent();
    }

    public final void notifyHandlerDispatchEvent(){
        //将 事件处理逻辑submit方法提交
        this.mQueueExecutor.submitHandleRunnable(mEventDispatchRunnable,mModule);

    }
    public final void startHandleEvent(){

            DefaultLogger.i(TAG, "start handle event for module[%s]", this.mModule);
            long startTime = SystemClock.uptimeMillis();
            List<IPersistEvent> waitHandleEvents;
            synchronized (mEventQueue){
                //加锁
                waitHandleEvents = new ArrayList<>(mEventQueue);
                //使事件队列为空
                mEventQueue.clear();
            }
            try{
                //仅处理有对应观察者的模块
                if(mModulePersistObserver != null
                        && BaseMiscUtil.isValid(waitHandleEvents)){
                    //处理等待处理队列
                    List<IPersistEvent> newEvents = mModulePersistObserver.handleModulePersistEvents(waitHandleEvents);

                    // Only observer output that isValid accepts is re-inserted, and it goes
                    // through dispatch without taking the producer's lock.
                    if(BaseMiscUtil.isValid(newEvents)){
                        PersistEventProducer.getInstance().onPersistEventsInsert(newEvents);
                    }
                }
            }catch (Exception e){
                DefaultLogger.e(TAG, "handleEvent error => %s", e.getMessage());
            }finally {
                DefaultLogger.i(TAG, "finish handle event for module[%s], cost %sms",
                        this.mModule, SystemClock.uptimeMillis()-startTime);
            }

    }
}
