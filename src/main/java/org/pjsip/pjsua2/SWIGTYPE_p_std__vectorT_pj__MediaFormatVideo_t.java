/*
 * Holds a native address as a long; getCPtr returns it, or 0 when given null.
 */
package org.pjsip.pjsua2;

public class SWIGTYPE_p_std__vectorT_pj__MediaFormatVideo_t {
  private transient long swigCPtr;

  /**
   * The boolean argument is ignored; only the address is stored.
   */
  protected SWIGTYPE_p_std__vectorT_pj__MediaFormatVideo_t(long cPtr, boolean futureUse) {
    swigCPtr = cPtr;
  }

  protected SWIGTYPE_p_std__vectorT_pj__MediaFormatVideo_t() {
    swigCPtr = 0;
  }

  protected static long getCPtr(SWIGTYPE_p_std__vectorT_pj__MediaFormatVideo_t obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
}
