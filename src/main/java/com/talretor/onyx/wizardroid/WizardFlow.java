/*
 * Runs a wizard as an ordered list of step classes. showStep builds the step at a position by
 * reflection, fills its @ContextVariable fields from the shared map by field name, and puts it
 * into the container. done copies the finished step's annotated fields back into that map, then
 * shows the next position or tells the activity the wizard is over. abort shows the previous
 * position, or finishes the activity from the first one. mCurrentStep is the position last shown,
 * and -1 before any.
 */
package com.talretor.onyx.wizardroid;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The steps of a wizard, shown one at a time in the container, and the context variables they
 * hand on to each other by field name.
 */
public class WizardFlow {

	private static final String TAG = "WizardFlow";

	private final WizardActivity mActivity;
	private final int mContainerId;
	private final List<Class<? extends WizardStep>> mSteps;
	private final Map<String, Object> mContextVariables = new HashMap<String, Object>();
	/**
	 * With -1, a done before any step is shown moves to position 0.
	 */
	private int mCurrentStep = -1;

	private WizardFlow(WizardActivity activity, int containerId, List<Class<? extends WizardStep>> steps) {
		mActivity = activity;
		mContainerId = containerId;
		mSteps = steps;
	}

	/**
	 * The fragment tag a step is shown under, from its position in the flow and its class.
	 */
	public static String getTagForWizardStep(int position, Class<? extends WizardStep> stepClass) {
		// Position 2 of class com.x.PinStep gives "com.x.PinStep#2", so one class used at two
		// positions gets two different tags.
		return stepClass.getName() + "#" + position;
	}

	void showStep(int position) {
		Class<? extends WizardStep> stepClass = mSteps.get(position);
		try {
			// newInstance needs a no-argument constructor that it can reach; if it fails, the
			// catch logs it and nothing changes.
			WizardStep step = stepClass.newInstance();
			for (Field field : contextVariables(stepClass)) {
				// containsKey rather than a null check, so a stored null still overwrites the
				// field, while names never stored leave the field's own initial value.
				if (mContextVariables.containsKey(field.getName())) {
					field.set(step, mContextVariables.get(field.getName()));
				}
			}
			mActivity.getFragmentManager().beginTransaction()
					.replace(mContainerId, step, getTagForWizardStep(position, stepClass)).commit();
			// Set only after the transaction is committed, so a failed step leaves the position
			// where it was.
			mCurrentStep = position;
		} catch (ReflectiveOperationException e) {
			Log.e(TAG, "Can't show step " + stepClass.getName(), e);
		}
	}

	void done(WizardStep step) {
		try {
			for (Field field : contextVariables(step.getClass())) {
				// Keys are bare field names, so a later step with a field of the same name
				// overwrites the earlier value. An access failure stops the copying but the flow
				// still advances.
				mContextVariables.put(field.getName(), field.get(step));
			}
		} catch (IllegalAccessException e) {
			Log.e(TAG, "Can't read the context variables of " + step.getClass().getName(), e);
		}
		if (mCurrentStep + 1 < mSteps.size()) {
			showStep(mCurrentStep + 1);
		} else {
			mActivity.onWizardDone();
		}
	}

	void abort() {
		// From position 0, or -1, abort finishes the activity; the context variables stored so far
		// stay in the map.
		if (mCurrentStep > 0) {
			showStep(mCurrentStep - 1);
		} else {
			mActivity.finish();
		}
	}

	private static List<Field> contextVariables(Class<?> stepClass) {
		List<Field> fields = new ArrayList<Field>();
		// getDeclaredFields returns only the fields the class itself declares, not inherited ones;
		// setAccessible lets private fields be read and written.
		for (Field field : stepClass.getDeclaredFields()) {
			if (field.isAnnotationPresent(ContextVariable.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	public static class Builder {

		private WizardActivity mActivity;
		private int mContainerId;
		private final List<Class<? extends WizardStep>> mSteps = new ArrayList<Class<? extends WizardStep>>();

		public Builder setActivity(WizardActivity activity) {
			mActivity = activity;
			return this;
		}

		public Builder setContainerId(int containerId) {
			mContainerId = containerId;
			return this;
		}

		public Builder addStep(Class<? extends WizardStep> stepClass) {
			mSteps.add(stepClass);
			return this;
		}

		public WizardFlow create() {
			// Steps are shown in the order addStep was called.
			return new WizardFlow(mActivity, mContainerId, mSteps);
		}
	}
}
