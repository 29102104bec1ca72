package com.solmetro.gd.icc;

import com.solmetro.gt.icc.ICCException;

/**
 * 建立 GDICC framework 錯誤物件的類別。
 * 
 * @see GDServiceException
 * @see GDServiceError
 */
public final class GDServiceErrorHandler {
  /**
   * 利用錯誤狀態和附帶訊息的參數來建立新的服務例外狀況。
   * 
   * @param error  錯誤狀態
   * @param message  附帶訊息
   * @return 新的 GDServiceException（Service Exception）
   */
  public static GDServiceException GDServiceException(GDServiceErrorCode error, String message)
  {
    // The GDServiceException constructor is package-private, so code outside this package gets
    // instances through these factory methods.
    return new GDServiceException(error, message);
  }
  
  /**
   * 根據來自 ICC 執行時間的例外狀況傳回 GDServiceException。
   * 
   * @param err  來自 ICC framework的例外狀況
   * @return 新的 GDServiceException（Service Exception）
   */
  public static GDServiceException GDServiceException(ICCException err)
  {
    GDServiceError error = new GDServiceError(err);
    // Only the code and message are copied, so the original ICCException is not kept as the cause.
    return new GDServiceException(error.getErrorCode(), error.getMessage());
  }
  
  /**
   * 此函式會建立已初始化的 GDServiceError 例項。
   * 
   * @param error   錯誤狀態值
   * @param message 附帶訊息
   * @return  新的 GDServiceError 實體。
   * 
   * @see GDServiceError
   */
  public static GDServiceError GDServiceError(GDServiceErrorCode error, String message) 
  {
    return new GDServiceError(error, message);
  }
}
