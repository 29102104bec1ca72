package com.solmetro.gd.mam;

/**
 * 包含應用程式安裝程式詳細資訊
 */
public class GDCatalogApplicationInstallerDetails {
    static final class InstallerType {
        public static final int TYPE_WEB = 1;
        public static final int TYPE_NATIVE = 2;
        /**
         * Private and only handed out through values(), which returns a copy.
         */
        private static final int[] ALL_TYPES = new int[]{TYPE_WEB, TYPE_NATIVE};

        /**
         * @return 所有安裝程式類型的副本。
         */
        public static int[] values() {
            // Cloning means a caller that changes the returned array cannot alter ALL_TYPES.
            return (int[]) ALL_TYPES.clone();
        }

        protected InstallerType() {
        }
    }

    private String webApplicationUrl;
    /**
     * This is 0 until setType is called, which matches neither TYPE_WEB (1) nor TYPE_NATIVE (2).
     * setType does not check the value.
     */
    private int type;
    private String installerPath;
    
    /**
     * 內部建構式
     * GDCatalogManager 會建立 GDCatalogApplicationInstallerDetails 執行個體。
     * 此類別不供開發人員用來建立其應用程式執行個體。
     */
	GDCatalogApplicationInstallerDetails(){
	}
	
	/**
	 * @return web 應用程式的 URL。
	 */
	public String getWebApplicationUrl(){
		return this.webApplicationUrl;
	}
	
	/**
	 * 設定應用程式 web url。此類別供內部使用。
	 * @param webApplicationUrl web 應用程式的 URL
	 */
	final void setWebApplicationUrl(String webApplicationUrl){
		this.webApplicationUrl = webApplicationUrl;
	}
	
	/**
	 * @return 目錄應用程式安裝程式的類型。
	 */
	final int getType(){
		return this.type;
	}
	
	/**
	 * 設定應用程式安裝程式類型。此類別供內部使用。
	 * @param type 應用程式安裝程式類型。
	 */
	final void setType(int type){
		this.type = type;
	}
	
	/**
	 * @return 應用程式安裝程式路徑
	 */
	final String getInstallerPath(){
		return this.installerPath;
	}
	
	/**
	 * 設定應用程式安裝程式路徑。此類別供內部使用。
	 * @param installerPath 應用程式安裝程式路徑。
	 */
	final void setInstallerPath(String installerPath){
		this.installerPath = installerPath;
	}
	
}
