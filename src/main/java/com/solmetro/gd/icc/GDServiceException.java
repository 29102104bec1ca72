package com.solmetro.gd.icc;

/**
 * 此類別是 GDICC framework 處理程式在發生錯誤時傳出的例外狀況。例外狀況中包含代表處理程式失敗原因的值。
 * 
 * @see com.solmetro.gd.icc.GDServiceErrorHandler
 * @see com.solmetro.gd.icc.GDServiceError
 */
public final class GDServiceException extends Exception {
  private final GDServiceErrorCode errorCode;

  /**
   * Package-private, so only code in com.solmetro.gd.icc can create this exception. The code is not
   * checked for null.
   */
  GDServiceException(GDServiceErrorCode errCode, String message) {
    super(message);
    errorCode = errCode;
  }
  
  /**
   * 此函式會傳回例外狀況物件中的錯誤碼。
   * 
   * @return 錯誤碼的 GDServiceErrorCode 值。
   */
  public final GDServiceErrorCode errorCode() {
    return errorCode;
  }
}
