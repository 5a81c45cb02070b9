/*
 * Java handle to a native license object reached through tfpJNI. instance() wraps the pointer
 * returned by the native side without taking ownership. getLicenseStatus converts the native
 * integer into one of the LicenseStatus constants, and validate passes a key string to the native
 * object. LicenseStatus is a class with a fixed set of values, and its integers must match the
 * ones the native side returns.
 */
package com.talretor.onyx;

public class License {
  /**
   * Native address; 0 means this handle no longer refers to anything.
   */
  private long swigCPtr;
  protected boolean swigCMemOwn;
  
  protected License(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  protected static long getCPtr(License obj) {
    // A null handle maps to address 0.
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  /**
   * Handles from instance() are not owners, so delete only sets the address to 0, and later calls
   * pass 0 to the native side.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        throw new UnsupportedOperationException("C++ destructor does not have public access");
      }
      swigCPtr = 0;
    }
  }
  
  public static License instance() {
    return new License(tfpJNI.License_instance(), false);
  }
  
  public LicenseStatus getLicenseStatus() {
    return LicenseStatus.swigToEnum(tfpJNI.License_getLicenseStatus(swigCPtr, this));
  }
  
  public void validate(String sLicenseKey) {
    tfpJNI.License_validate(swigCPtr, this, sLicenseKey);
  }
  
  public final static class LicenseStatus {
    public final static LicenseStatus VALID = new LicenseStatus("VALID");
    public final static LicenseStatus INVALID = new LicenseStatus("INVALID");
    public final static LicenseStatus EXPIRED = new LicenseStatus("EXPIRED");
    
    public final int swigValue() {
      return swigValue;
    }
    
    public String toString() {
      return swigName;
    }
    
    public static LicenseStatus swigToEnum(int swigValue) {
      // Fast path when the value equals its array index: value 2 returns swigValues[2], EXPIRED.
      // Otherwise the array is scanned, and a value such as 5 or -1 throws.
      if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
        return swigValues[swigValue];
      for (int i = 0; i < swigValues.length; i++)
        if (swigValues[i].swigValue == swigValue)
          return swigValues[i];
      throw new IllegalArgumentException("No enum " + LicenseStatus.class + " with value " + swigValue);
    }
    
    private LicenseStatus(String swigName) {
      this.swigName = swigName;
      // swigNext is declared after the constants, so its initializer runs only after they are
      // built. VALID, INVALID and EXPIRED therefore read its default 0 and get 0, 1 and 2.
      this.swigValue = swigNext++;
    }
    
    private LicenseStatus(String swigName, int swigValue) {
      this.swigName = swigName;
      this.swigValue = swigValue;
      swigNext = swigValue+1;
    }
    
    private LicenseStatus(String swigName, LicenseStatus swigEnum) {
      this.swigName = swigName;
      this.swigValue = swigEnum.swigValue;
      swigNext = this.swigValue+1;
    }
    
    private final int swigValue;
    private final String swigName;
    /**
     * Listed in value order, so index and value agree and swigToEnum's fast path always hits for
     * these three.
     */
    private static LicenseStatus[] swigValues = { VALID, INVALID, EXPIRED };
    private static int swigNext = 0;
  }
}
