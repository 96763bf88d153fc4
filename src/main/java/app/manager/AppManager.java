/*
 * Holds one static list of activities so that all of them can be finished together; BaseActivity
 * and BaseActivity2 add themselves in onCreate and remove themselves in onDestroy.
 */
package app.manager;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity管理类
 */
public class AppManager {

	private static AppManager instance = new AppManager();
	private static List<Activity> activities = new ArrayList<>();

	private AppManager(){

	}

	public static AppManager getInstance(){
		return instance;
	}

	public void addActivity(Activity activity){
		activities.add(activity);
	}

	/**
	 * Finishes each non-null entry, then empties the list.
	 */
	public void finishAllActivities(){
		int size = activities.size();
		for(int i=0;i<size;i++){
			if(activities.get(i) != null){
				activities.get(i).finish();
			}
		}
		activities.clear();
	}

	public void removeActivity(Activity activity){
		activities.remove(activity);
	}
}
