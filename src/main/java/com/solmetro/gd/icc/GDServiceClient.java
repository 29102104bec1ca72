package com.solmetro.gd.icc;

import com.garrobex.security.mtd.bridge2.GoodServiceClient;

/**
 * 此類是管理共享服務調用的靜態實用程序類。用於將請求傳送到服務提供者。
 */
public final class GDServiceClient {

  /**
   * 將服務請求傳送到共享服務提供者。
   * 
   * @param requestPayload 傳遞到服務的有效負載
   * @param serviceClass 服務類別
   * @param targetName 目標的名字
   * @param serviceName 服務的名字
   * @param payload 附帶的物件
   * @param options 附帶的字串陣列
   * @param foregroundOptions 前景選項
   * @return 服務實作傳回的字串
   * @throws GDServiceException 請求失敗時
   */
  public static String sendTo(String requestPayload, String serviceClass, String targetName, String serviceName, Object payload, String[] options, GDICCForegroundOptions foregroundOptions)throws GDServiceException {
    // Forwards every argument unchanged and in the same order. The bridge instance is looked up on
    // each call, not kept in a field.
    return GoodServiceClient.getInstance().sendRequest(requestPayload, serviceClass, targetName, serviceName, payload, options, foregroundOptions);
  }

  /**
   * 將指定的目標帶到前景。
   * 
   * @param backgroundActivityId 目標的識別碼。
   * @throws GDServiceException 
   */
  public static void bringToFront(String backgroundActivityId)throws GDServiceException {
    // The identifier is passed through as given, with no check here for null or empty.
    GoodServiceClient.getInstance().sendCommand(backgroundActivityId);
  }

  /**
   * 設定接收服務用戶端事件的監聽器。
   * 
   * @param listener 接收服務用戶端事件的監聽器
   */
  public static void setServiceClientListener(GDServiceClientListener listener)throws GDServiceException {
    GoodServiceClient.getInstance().setListener(listener);
  }

  /**
   * Private so the class cannot be created; only its static methods are used.
   */
  private GDServiceClient() {}
}
