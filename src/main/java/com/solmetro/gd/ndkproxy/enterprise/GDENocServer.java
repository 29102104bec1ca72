package com.solmetro.gd.ndkproxy.enterprise;

/**
 * Class representing ENOC server title and details information
 */
public class GDENocServer {

    private String title;
    private String details;

    /**
     * Private, so no other class can create instances with new.
     */
    private GDENocServer(String title, String details) {
        this.title = title;
        this.details = details;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof GDENocServer) {
            // Title and details must both match, and each field must be non-null.
            if (title.equals(((GDENocServer)o).getTitle()) && details.equals(((GDENocServer)o).getDetails())) {
                return true;
            }
        }
        
        return false;            
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // Hashing the title alone stays consistent with equals, since equal servers always share a
        // title.
        return title.hashCode();
    }
    
    /**
     * Returns the ENOC server title information.
     * @return string containing the ENOC server title data
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * Returns the ENOC server detailed information.
     * @return string containing the ENOC server detailed data
     */
    public String getDetails() {
        return details;
    }
}
