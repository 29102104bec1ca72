package com.solmetro.gd;

// Describes a service that the host application depends upon, with corresponding version
public final class GDServiceDetail {

    /**
     * Each constructor sets only one of serviceType and providerType, and the other stays null.
     */
    private String identifier;
    private String version;
    private GDServiceType serviceType;
    private GDServiceProviderType providerType;

    /**
     * Constructor for a service detail object
     *
     * @param identifier    string identifying the provider by name, based on its domain/java package
     * @param version       string describing the version of the service expected
     * @param providerType {@link GDServiceProviderType}
     *
     */
	@Deprecated
    public GDServiceDetail(String identifier, String version, GDServiceProviderType providerType)
    {
        // serviceType stays null here, so getServiceType returns null for objects built this way.
        this.identifier = identifier;
        this.version = version;
        this.providerType = providerType;
    }

    /**
     * Constructor for a service detail object
     *
     * @param identifier    string identifying the provider by name, based on its domain/java package
     * @param version       string describing the version of the service expected
     * @param serviceType {@link GDServiceType} type of the service
     *
     */
	public GDServiceDetail(String identifier, String version, GDServiceType serviceType)
    {
        this.identifier = identifier;
        this.version = version;
        this.serviceType = serviceType;
    }

    /**
     * Constructor for a service detail object (legacy)
     *
     * @param identifier            string identifying the provider by name, based on its domain/java package
     * @param version               string describing the version of the service expected
     * @param gdServiceProviderType 0 denotes an application service, any other value a server service
     */
	public GDServiceDetail(String identifier, String version, int gdServiceProviderType)
    {
        this.identifier = identifier;
        this.version = version;
        // Zero maps to an application service. Every other value, negatives included, maps to a
        // server service. providerType stays null.
        serviceType = (gdServiceProviderType == 0 )
                ? GDServiceType.GD_SERVICE_TYPE_APPLICATION : GDServiceType.GD_SERVICE_TYPE_SERVER;
    }

    /**
     * Returns the identifier string from this detail
     *
     * @return the identifier string set on this detail object
     */
    public final String getIdentifier()
    {
        return this.identifier;
    }

    /**
     * Returns the version string from this detail
     * @return String the version string set on this detail object
     */
    public final String getVersion()
    {
        return this.version;
    }

    /**
     * Returns service type
     * @return {@link GDServiceType} object
     */
    public final GDServiceType getServiceType()
    {
        // Null when the deprecated GDServiceProviderType constructor was used.
        return this.serviceType;
    }

	/**
     * Returns service provider type
     * @return {@link GDServiceProviderType} object
     */
    @Deprecated
    public final GDServiceProviderType getProviderType()
    {
        // Null unless the deprecated GDServiceProviderType constructor was used, including for
        // objects from the int constructor.
        return this.providerType;
    }
}
