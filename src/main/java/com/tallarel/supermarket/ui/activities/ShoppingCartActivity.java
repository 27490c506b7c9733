/*
 * Hosts a ShoppingCartFragment with its back control enabled, and passes RESULT_OK on to its own
 * caller and closes whenever an OK result comes back to it.
 */
package com.tallarel.supermarket.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.tallarel.supermarket.R;
import com.tallarel.supermarket.ui.fragment.ShoppingCartFragment;
import com.selvirel.framework.app.ActivityManager;
import com.selvirel.framework.app.BaseFragmentActivity;

public class ShoppingCartActivity extends BaseFragmentActivity{
	ShoppingCartFragment cartFragment;
	@Override
	protected void afterInject(Bundle savedInstanceState) {
		super.afterInject(savedInstanceState);
		cartFragment=new ShoppingCartFragment();
		cartFragment.setShowBack(true);
		getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, cartFragment).commit();
	}

	@Override
	public int getLayoutRes() {
		return R.layout.aty_shopping_cart;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked and any request code is accepted, so an OK from any
		// screen started here finishes this one as well.
		if (resultCode==RESULT_OK) {
			setResult(RESULT_OK);
			ActivityManager.finish(getClass());
		}
	}
}
