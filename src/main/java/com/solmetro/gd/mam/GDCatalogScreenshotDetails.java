package com.solmetro.gd.mam;

/**
 * 螢幕截圖資訊用戶端類別
 */
public class GDCatalogScreenshotDetails {

  /**
   * Values stay null or 0 until the package-private setters are called. Setters are final and only
   * reachable from com.solmetro.gd.mam.
   */
  private String hash;
  private String url;
  private String resource;
  private int width;
  private int height; 

	/**
	 * 內部建構函式。
	 * GDCatalogManager 會建立 GDCatalogScreenshotDetails 執行個體。
	 * 此類別不供開發人員用來建立其螢幕截圖實體。
	 */	
	GDCatalogScreenshotDetails(){

	}
	
	/**
	 * @return 螢幕截圖的雜湊值。
	 */
	public String getHash(){
		return hash;
	}
	
	/**
	 * 設定螢幕截圖的雜湊。此類別供內部使用。
	 * @param hash  螢幕截圖的雜湊。
	 */
	final void setHash(String hash){
		this.hash = hash;
	}
	
	/**
	 * @return 螢幕截圖的 URL。
	 */
	public String getUrl(){
		return url;
	}
	
	/**
	 * 設定螢幕截圖的 URL。此類別供內部使用。
	 * @param url 此為螢幕截圖的 URL。
	 */
	final void setUrl(String url){
		this.url = url;
	}
	
	/**
	 * @return 螢幕截圖的資源。
	 */
	public String getResource() {
		return resource;
	}
	
	/**
	 * 設定螢幕截圖的資源。此類別供內部使用。
	 * @param resource 螢幕截圖的資源。
	 */
	final void setResource(String resource) {
		this.resource = resource;
	}
	
	/**
	 * 設定螢幕截圖的寬度。此類別供內部使用。
	 * @param width  螢幕截圖的寬度。
	 */
	final void setWidth(int width) {
		// Stored as given, with no check for zero or negative sizes.
		this.width = width;
	}
	
	/**
	 * 設定螢幕截圖的高度。此類別供內部使用。
	 * @param height  螢幕截圖的高度。
	 */
	final void setHeight(int height){
		this.height = height;
	}
	
}
