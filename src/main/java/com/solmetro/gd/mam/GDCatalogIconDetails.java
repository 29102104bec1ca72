package com.solmetro.gd.mam;

/**
 * 圖示資訊用戶端類別
 */
public class GDCatalogIconDetails {

  /**
   * Fields stay null or 0 until set. Setters are package-private and final, so only code in
   * com.solmetro.gd.mam can fill them in.
   */
  private String hash;
  private String url;
  private String resource;
  private int width;
  private int height;
  
	/* 內部建構函式。
	 * GDCatalogManager 會建立 GDCatalogIconDetails 執行個體。
	 * 此類別不供開發人員用來建立其圖示實體。
	 */  
	GDCatalogIconDetails(){
	}
	
	/**
	 * @return 圖示雜湊。
	 */
	public String getHash(){
		return hash;
	}
	
	/**
	 * 設定圖示雜湊值。此類別供內部使用。
	 * @param hash  圖示的雜湊值。
	 */
	final void setHash(String hash){
		this.hash = hash;
	}
	
	/**
	 * @return 圖示 URL
	 */
	public String getUrl(){
		return url;
	}
	
	/**
	 * 設定圖示 URL。此類別供內部使用。
	 * @param url  圖示 URL
	 */
	final void setUrl(String url){
			this.url = url;
	}
	
	/**
	 * @return 圖示資源。
	 */
	public String getResource(){
		return resource;
	}
	
	/**
	 * 設定圖示的資源。此類別供內部使用。
	 * @param resource   圖示的資源。
	 */
	final void setResource(String resource){
			this.resource = resource;
	}
	
	/**
	 * @return 圖示的寬度。
	 */
	public int getWidth(){
		return width;
	}
	
	/**
	 * 設定圖示的寬度。此類別供內部使用。
	 * @param width   圖示的寬度。
	 */
	final void setWidth(int width){
		// Width and height are stored as given, with no check for zero or negative values.
		this.width = width;
	}
	
	/**
	 * @return 圖示的高度。
	 */
	public int getHeight(){
		return height;
	}
	
	/**
	 * 設定圖示的高度。此類別供內部使用。
	 * @param height   圖示的高度。
	 */
	final void  setHeight(int height){
		this.height = height;
	}
	
}
