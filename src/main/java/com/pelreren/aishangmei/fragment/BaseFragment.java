package com.pelreren.aishangmei.fragment;

import android.support.v4.app.Fragment;

/**
 * The refreshData overloads are no-ops, so subclasses override only the ones they use.
 */
public class BaseFragment extends Fragment {
	
	
	 public void refreshData(String key){
	 		
	 }
	 
	 public void refreshData(int id,int status){
	 		
	 }
	    
	 
}
