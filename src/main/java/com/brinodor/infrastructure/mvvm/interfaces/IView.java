/*
 * Contract for a view that receives its view model after loading.
 */
package com.brinodor.infrastructure.mvvm.interfaces;

import com.brinodor.infrastructure.mvvm.ViewModelBase;

public interface IView {
	void onDataContext(ViewModelBase dataContext);
}
