/*
 * Connects JavaFX controls to view-model members: a button's action runs a RelayCommand, and a
 * label's text stays in two-way sync with a string property.
 */
package com.brinodor.infrastructure.mvvm.binder;

import com.brinodor.infrastructure.mvvm.RelayCommand;

import javafx.beans.property.StringProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Label;

/**
 * Joins the controls of a view to its view model.
 */
public final class MvvmBinder {

	private MvvmBinder() {}

	public static void bind(Button button, RelayCommand command) {
		button.setOnAction(event -> command.execute());
	}

	public static void bindBidirectional(Label label, StringProperty property) {
		label.textProperty().bindBidirectional(property);
	}
}
