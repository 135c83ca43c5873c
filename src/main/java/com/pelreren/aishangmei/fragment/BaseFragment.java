package com.pelreren.aishangmei.fragment;

import android.support.v4.app.Fragment;

/**
 * The refeshData overloads are no-ops, so subclasses override only the ones they use.
 */
public class BaseFragment extends Fragment {
	
	
	 public void refeshData(String text){
	 		
	 }
	 
	 public void refeshData(int text,int id){
	 		
	 }
	    
	 
}
