/*
 * Hosts the member area in framelayout_member through its child fragment manager, always starting
 * with a MemberLoginFragment, which forwards to MemberContentFragment itself when a token is
 * stored. onResume and onHiddenChanged compare the stored token (empty recorded as "-1") with
 * my_token and rebuild the child only when the login state has changed. The portrait and name
 * setters pass their values on only when the current child is the content page.
 */
package pts.LianShang.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pts.LianShang.control.SaveInfoService;
import pts.LianShang.pyw2749.R;

public class MemberFragment extends BaseFragment{
	
	private MemberLoginFragment memberLoginFragment;
	private SaveInfoService saveInfoService;
	/**
	 * Last login state seen here: the stored token, or "-1" when none; onResume sets it before
	 * onHiddenChanged reads it.
	 */
	private String my_token;
	
	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_member, null);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		saveInfoService = new SaveInfoService(getActivity());
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		String token = TextUtils.isEmpty(saveInfoService.getData("token")) ? "-1" : saveInfoService.getData("token"); // 同 onHiddenChanged：未登录记作 -1
		boolean shownLoggedIn = getChildFragmentManager().findFragmentById(R.id.framelayout_member) instanceof MemberContentFragment; // 页内登录、退出不改 my_token：也看正显示的页
		if (memberLoginFragment != null && token.equals(my_token) && shownLoggedIn != token.equals("-1")) { // 登录状态没变：留着正显示的页（会员中心、注册等）
			return;
		}
		// Reached on first resume, on a token change, or when the page shown disagrees: e.g. token
		// "abc" stored but the login page showing gives shownLoggedIn false and false != false, so
		// the child is rebuilt.
		my_token = token;
		
		memberLoginFragment = new MemberLoginFragment();
		
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		ft.replace(R.id.framelayout_member, memberLoginFragment);
		ft.addToBackStack(null);
		
		ft.commit();
	}
	
	/**
	 * 设置用户头像
	 * @param isChange
	 * @param path
	 */
	public void setPortrait(boolean isChange, String path){
		// When the child is the login or register page the path is dropped and no upload happens.
		Fragment needSonFragment = getChildFragmentManager().findFragmentById(R.id.framelayout_member);
		if(needSonFragment instanceof MemberContentFragment){
			MemberContentFragment memberContentFragment = (MemberContentFragment) needSonFragment;
			memberContentFragment.setPortrait(isChange, path);
		}
	}
	
	public void updatUserInfo(String uname){
		Fragment needSonFragment = getChildFragmentManager().findFragmentById(R.id.framelayout_member);
		if(needSonFragment instanceof MemberContentFragment){
			MemberContentFragment memberContentFragment = (MemberContentFragment) needSonFragment;
			memberContentFragment.updataUserInfo(uname);
		}
	}
	
	@SuppressLint("NewApi")
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if(!hidden){
			String token;
			if (TextUtils.isEmpty(saveInfoService.getData("token"))) {
				token = "-1";
			}else{
				token = saveInfoService.getData("token");
			}
			
			// Only the token is compared here, unlike onResume, so a login or logout inside the
			// child does not trigger a rebuild.
			if(!my_token.equals(token)){
				my_token = token;
				
				memberLoginFragment = new MemberLoginFragment();
				
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.replace(R.id.framelayout_member, memberLoginFragment);
				ft.addToBackStack(null);
				
				ft.commit();
			}
		}
	}
	
}
