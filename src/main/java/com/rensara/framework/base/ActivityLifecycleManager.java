/*
 * Tracks the app's activities through lifecycle callbacks, held in one shared instance. Each
 * created activity that does not implement NoNeedStack is pushed onto a stack as a weak reference
 * and announced to listeners. Destroying an activity removes its entry along with any entries
 * whose activity was already collected. The top entry serves as the current activity, and every
 * resume is passed to listeners.
 */
package com.rensara.framework.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Activity 生命周期管理器
 */
public class ActivityLifecycleManager implements Application.ActivityLifecycleCallbacks {

  /**
   * Created eagerly when the class loads; the private constructor keeps this the only instance.
   */
  private static final ActivityLifecycleManager sInstance = new ActivityLifecycleManager();
  // activity 栈
  private final Stack<WeakReference<Activity>> stack = new Stack<>();
  private final List<OnActivityLifecycleChangeListener> listeners = new CopyOnWriteArrayList<>();

  private ActivityLifecycleManager() {
  }

  public static ActivityLifecycleManager getInstance() {
    return sInstance;
  }

  /**
   * 获取顶部Activity
   */
  public Activity getCurrActivity() {
    if (!stack.isEmpty()) {
      WeakReference<Activity> activityReference = stack.peek();
      // Only the top entry is checked: if its activity was collected, null is returned even when
      // live activities sit below it.
      if (activityReference != null && activityReference.get() != null) {
        return activityReference.get();
      }
    }
    return null;
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    Log.d("ActivityLifecycle", "Created:" + activity.getLocalClassName());
    // Activities marked NoNeedStack are neither stacked nor announced as created, though their
    // resumes still reach listeners.
    if (!(activity instanceof NoNeedStack)) {
      stack.add(new WeakReference<>(activity));

      if (listeners.size() > 0) {
        for (OnActivityLifecycleChangeListener listener : listeners) {
          listener.onActivityCreated(activity);
        }
      }
    }
  }

  @Override
  public void onActivityStarted(Activity activity) {
    Log.d("ActivityLifecycle", "Started:" + activity.getLocalClassName());
  }

  @Override
  public void onActivityResumed(Activity activity) {
    Log.d("ActivityLifecycle", "Resumed:" + activity.getLocalClassName());
    // 设备旋转时会触发，activity复用时也会触发
    if (listeners.size() > 0) {
      for (OnActivityLifecycleChangeListener listener : listeners) {
        listener.onActivityResumeChanged(activity);
      }
    }
  }

  @Override
  public void onActivityPaused(Activity activity) {
    Log.d("ActivityLifecycle", "paused:" + activity.getLocalClassName());
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

  }

  @Override
  public void onActivityStopped(Activity activity) {
    Log.d("ActivityLifecycle", "Stopped:" + activity.getLocalClassName());
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
    Log.d("ActivityLifecycle", "Destroyed:" + activity.getLocalClassName());
    // 移除已销毁的以及已被回收的 activity
    Iterator<WeakReference<Activity>> iterator = stack.iterator();
    while (iterator.hasNext()) {
      WeakReference<Activity> next = iterator.next();
      // Cleared references are dropped here too, so the stack does not fill with dead entries. For
      // example, with entries A, a cleared reference and B, destroying B leaves only A.
      if (next == null || next.get() == null || next.get().equals(activity)) {
        iterator.remove();
      }
    }
  }

  public void setActivityLifecycleChangeListener(OnActivityLifecycleChangeListener listener) {
    // Duplicates are skipped, so a listener is called once per event and one remove call drops it.
    if (!listeners.contains(listener)) {
      listeners.add(listener);
    }
  }

  public void removeActivityLifecycleChangeListener(OnActivityLifecycleChangeListener listener) {
    listeners.remove(listener);
  }

  /**
   * Hands out the live stack rather than a copy, so changes made through it affect
   * getCurrActivity.
   */
  public Stack<WeakReference<Activity>> getStack() {
    return stack;
  }

  /**
   * 生命周期变化监听
   */
  public interface OnActivityLifecycleChangeListener {
    void onActivityResumeChanged(Activity activity);

    void onActivityCreated(Activity activity);
  }

  public interface NoNeedStack {
  }
}
