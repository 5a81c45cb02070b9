/*
 * Holds the per-capture enrollment data: reticle scale, focus and match scores, template quality
 * and version, step number, finger and the handedness derived from it, plus the fingerprint
 * templates. Instances order by template quality through both compareTo and compare, and implement
 * Serializable. Setting the finger location is the only way handedness changes.
 */
package com.talretor.onyx.enroll.util;

import com.talretor.iceunlock.util.EnrolledFingerprintDetails;
import com.talretor.onyx.FingerprintTemplate;
import com.talretor.onyx.FingerprintTemplateVector;
import com.talretor.onyx.enroll.util.imageareas.EnumFinger;
import com.talretor.onyx.ui.reticles.Reticle;

import java.io.Serializable;
import java.util.Comparator;

public class EnrollmentMetric implements Comparable<EnrollmentMetric>, Comparator<EnrollmentMetric>, Serializable
{
	/**
	 * Fixed ID so Java serialization matches streams written with this value; changing it makes
	 * such streams fail to deserialize.
	 */
	private static final long serialVersionUID = -9041381811985419382L;
	private float reticleScale = 1.0f;
	private double focusScore = 0.0;
	private int templateVersion = 0;
	/**
	 * Stays at -1 until setMatchScore is called.
	 */
	private float matchScore = -1.0f;
	private int stepNum = 0;
	private int templateQuality = 0;
	private EnumFinger fingerLocation = null;
	/**
	 * Starts LEFT and changes only when setFingerLocation receives a non-null finger.
	 */
	private Reticle.Orientation handedness = Reticle.Orientation.LEFT;
	private int nfiq = 0;
	private String processedBitmapFilename = null;
	
	// Default reticleOrientation is left, so new EnrollmentMetrics are default left

	private FingerprintTemplate[] fingerprintTemplates;

	/**
	 * Template version is taken from EnrolledFingerprintDetails.TEMPLATE_VERSION, and handedness
	 * follows the given finger.
	 */
	public EnrollmentMetric(float reticleScale, EnumFinger fingerLocation)
	{
		setReticleScale(reticleScale);
		setFingerLocation(fingerLocation);
		setTemplateVersion(EnrolledFingerprintDetails.TEMPLATE_VERSION);
	}

	// Copy Constructor
	public EnrollmentMetric (EnrollmentMetric emToClone) {
		// A null source leaves every field at its default.
		if (emToClone != null) {
			if (emToClone.fingerprintTemplates != null) {
				// Array clone is shallow: a new array holding the same template objects.
				fingerprintTemplates = emToClone.fingerprintTemplates.clone();
			}
			reticleScale = emToClone.reticleScale;
			focusScore = emToClone.focusScore;
			templateVersion = emToClone.templateVersion;
			matchScore = emToClone.matchScore;
			stepNum = emToClone.stepNum;
			templateQuality = emToClone.templateQuality;
			fingerLocation = emToClone.fingerLocation;
			// Copied as is rather than re-derived from the finger.
			handedness = emToClone.handedness;
			nfiq = emToClone.nfiq;
			processedBitmapFilename = emToClone.processedBitmapFilename;
		}
	}

	public float getReticleScale()
	{
		return reticleScale;
	}

	public void setReticleScale(float reticleScale)
	{
		this.reticleScale = reticleScale;
	}

	public double getFocusScore()
	{
		return focusScore;
	}

	public void setFocusScore(double focusScore)
	{
		this.focusScore = focusScore;
	}

	// Comparator.compare interface implementation
	@Override
	public int compare(EnrollmentMetric lhs, EnrollmentMetric rhs) {
		// compare quality metrics
		int lhsQuality = lhs.getTemplateQuality();
		int rhsQuality = rhs.getTemplateQuality();
		// Ascending by quality: lhs 40 and rhs 55 give -1, equal qualities give 0.
		return lhsQuality > rhsQuality ? 1 : (lhsQuality == rhsQuality ? 0 : -1);
	}

	// Comparable.compareTo interface implementation
	@Override
	public int compareTo(EnrollmentMetric em) {
		// A null argument counts as quality -1, so any non-negative quality compares above it;
		// e.g. 0 against null gives 1.
		int compareQuality = -1;
		if (em != null) {
			compareQuality = em.getTemplateQuality();
		}
		return this.getTemplateQuality() > compareQuality ? 1 : (this.getTemplateQuality() == compareQuality ? 0 : -1);
	}

	// Returns an array
	public FingerprintTemplate[] getFingerprintTemplateArray()
	{
		// Returns the stored array itself; edits to it change this metric.
		return fingerprintTemplates;
	}

	// Sets an array
	public void setFingerprintTemplateArray(
			FingerprintTemplate[] fingerprintTemplates)
	{
		// Keeps the caller's array, not a copy.
		this.fingerprintTemplates = fingerprintTemplates;
	}

	// Returns a Vector
	public FingerprintTemplateVector getFingerprintTemplateVector()
	{
		// Requires the template array to be set; a null array throws at templateList.length.
		FingerprintTemplate[] templateList = getFingerprintTemplateArray();
		FingerprintTemplateVector gallery = new FingerprintTemplateVector(
				templateList.length);

		for (int t = 0; t < templateList.length; t++)
		{
			// Null slots are skipped; each non-null template is set at its own array index.
			if (templateList[t] != null)
			{
				gallery.set(t, templateList[t]);
			}
		}

		return gallery;
	}

	public int getTemplateVersion() {
		return templateVersion;
	}

	public void setTemplateVersion(int templateVersion) {
		this.templateVersion = templateVersion;
	}

	public int getStepNum()
	{
		return stepNum;
	}

	public void setStepNum(int stepNum)
	{
		this.stepNum = stepNum;
	}

	public float getMatchScore()
	{
		return matchScore;
	}

	public void setMatchScore(float matchAgainstFingerMetricScore)
	{
		this.matchScore = matchAgainstFingerMetricScore;
	}

	public void setTemplateQuality(int templateQuality)
	{
		this.templateQuality = templateQuality;
	}

	public int getTemplateQuality()
	{
		return templateQuality;
	}

	public EnumFinger getFingerLocation()
	{
		return fingerLocation;
	}

	public void setFingerLocation(EnumFinger fingerLocation)
	{
		this.fingerLocation = fingerLocation;
		// Handedness is updated on every set; a null finger leaves it unchanged.
		convertFingerLocationToReticleOrientation(fingerLocation);
	}

	private void convertFingerLocationToReticleOrientation(EnumFinger fingerLocation) {
		if (fingerLocation != null) {
			switch (fingerLocation) {
			case LEFT_THUMB:
			case LEFT_INDEX: 
			case LEFT_MIDDLE:
			case LEFT_RING:
			case LEFT_LITTLE:
				handedness = Reticle.Orientation.LEFT;
				break;
			case RIGHT_THUMB:
			case RIGHT_INDEX:
			case RIGHT_MIDDLE:
			case RIGHT_RING:
			case RIGHT_LITTLE:
				handedness = Reticle.Orientation.RIGHT;
				break;
			// Any other EnumFinger constant falls back to LEFT.
			default:
				handedness = Reticle.Orientation.LEFT;
			}
		}
	}
	
	public static EnumFinger convertStringToEnumFinger(String enumFinger) {
		// Matches each constant's toString ignoring case; null or unmatched text returns null
		// rather than throwing.
		if (enumFinger != null) {
			if (enumFinger.equalsIgnoreCase(EnumFinger.LEFT_THUMB.toString())) {
				return EnumFinger.LEFT_THUMB;
			} else if (enumFinger.equalsIgnoreCase(EnumFinger.LEFT_INDEX.toString())) {
				return EnumFinger.LEFT_INDEX;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.LEFT_MIDDLE.toString())) {
				return EnumFinger.LEFT_MIDDLE;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.LEFT_RING.toString())) {
				return EnumFinger.LEFT_RING;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.LEFT_LITTLE.toString())) {
				return EnumFinger.LEFT_LITTLE;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.RIGHT_THUMB.toString())) {
				return EnumFinger.RIGHT_THUMB;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.RIGHT_INDEX.toString())) {
				return EnumFinger.RIGHT_INDEX;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.RIGHT_MIDDLE.toString())) {
				return EnumFinger.RIGHT_MIDDLE;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.RIGHT_RING.toString())) {
				return EnumFinger.RIGHT_RING;
			}  else if (enumFinger.equalsIgnoreCase(EnumFinger.RIGHT_LITTLE.toString())) {
				return EnumFinger.RIGHT_LITTLE;
			} 
		}
		return null;
	}
	
	/**
	 * No setter exists; it is set only through the finger location.
	 */
	public Reticle.Orientation getHandedness() {
		return handedness;
	}

	public int getNFIQ()
	{
		return nfiq;
	}

	public void setNFIQ(int nfiq)
	{
		this.nfiq = nfiq;
	}
	
	public String getProcessedBitmapFilename() {
		return processedBitmapFilename;
	}
	
	public void setProcessedBitmapFilename(String processedBitmapFilename) {
		this.processedBitmapFilename = processedBitmapFilename;
	}
			
}
