package com.brinodor.infrastructure.mvvm;

import java.util.function.BooleanSupplier;

/**
 * An action of a view model, run when it can execute.
 */
public class RelayCommand {

	private final Runnable m_action;
	private final BooleanSupplier m_canExecute;

	public RelayCommand(Runnable action, BooleanSupplier canExecute, ViewModelBase owner) {
		m_action = action;
		m_canExecute = canExecute;
	}

	public void execute() {
		if (m_canExecute.getAsBoolean()) {
			m_action.run();
		}
	}
}
