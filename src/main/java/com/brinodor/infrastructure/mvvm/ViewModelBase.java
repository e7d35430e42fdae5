package com.brinodor.infrastructure.mvvm;

import javafx.beans.property.Property;

/**
 * Base of the view models: reports each change of a registered property to onPropertyChanged.
 */
public abstract class ViewModelBase {

	protected <P extends Property<?>> P register(P property) {
		property.addListener((observable, oldValue, newValue) -> onPropertyChanged(property, oldValue, newValue));
		return property;
	}

	protected void onPropertyChanged(Property<?> property, Object oldValue, Object newValue) {}
}
