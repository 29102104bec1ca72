/*
 * Builds and parses the payload of a well-known NDEF record of type "Ni", which carries network
 * settings such as Wi-Fi Direct state, IP addresses, MAC, host names, a UUID and DHCP parameters.
 * The setters, or parseRecord, fill the fields, and the two directions share those fields as their
 * only state. getRecordPayload writes the two version bytes and then a series of TLVs, each with a
 * one-byte tag and a one-byte length. parseRecord reads the base class's mRecordPayload through a
 * TLVProcessor set to the same one-byte sizes and fills the fields tag by tag. The getters turn
 * the stored raw address bytes back into InetAddress objects on each call.
 */
package com.hp.ttstarlib.handoverselect;

import android.nfc.NdefRecord;

import com.solmetro.gd.apache.http.util.ByteArrayBuffer;
import com.hp.ttstarlib.common.StringUtil;

import java.io.ByteArrayInputStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Represents a Network Identity Record (NIR).
 * <p>
 * The record type is 'Ni'.
 */
public class NetworkIdentityRecord extends HandoverSelectRecord {

    /**
     * Only parseRecord sets this; getRecordPayload always writes version bytes {1, 0} whatever
     * this holds.
     */
    private int mVersion;

    /**
     * Always serialized as a one-byte value, 1 or 0; when parsing, only a first byte of exactly 1
     * reads as true.
     */
    private boolean mWiFiDirect;

    /**
     * Raw address bytes from InetAddress.getAddress() or straight from the TLV, so the length is
     * not checked here.
     */
    private byte[] mIpv6Address;

    private byte[] mIpv4Address;

    private byte[] mSubnetMask;

    /**
     * Kept as a colon-separated string; setMacAddress turns '-' separators into ':'.
     */
    private String mMacAddress;

    private String mDnsHostname;

    private UUID mUuid;

    private String mDnsSdInstanceName;

    /**
     * -1 means "not set": getRecordPayload then leaves the lease time out of the DHCPv4 TLV, and
     * the getter returns -1.
     */
    private short mDhcpV4AddressLeaseTime = -1; // initialize to invalid value

    private byte[] mDhcpV4Ipv4Address;

    private byte[] mDhcpV4SubnetMask;

    private byte[] mDhcpV4Ipv4Gateway;

    private byte[] mReqIpv6SlaacConfiguration;

    private byte[] mReqDhcpV6AddressLease;

    /**
     * Only wraps the NDEF record; the fields stay at their defaults until parseRecord runs.
     */
    NetworkIdentityRecord(NdefRecord record) {
        super(record);
    }

    /**
     * "Ni" is plain ASCII, so the UTF-8 encoding yields exactly two bytes.
     */
    byte[] getRecordType() {
        String type = "Ni"; //$NON-NLS-1$
        byte[] typeBytes = type.getBytes(Charset.forName("UTF-8")); //$NON-NLS-1$
        return typeBytes;
    }

    // TLV tags of the record payload
    static final int NirTagWiFiDirect     = 0x01;
    static final int NirTagIPv6           = 0x02;
    static final int NirTagIPv4           = 0x03;
    static final int NirTagSubnetMask     = 0x04;
    static final int NirTagWiFiMac        = 0x05;
    static final int NirTagDNSHostname    = 0x06;
    static final int NirTagUUID           = 0x07;
    static final int NirTagDNSSDInstance  = 0x08;
    /**
     * The value for this tag packs lease time, address, subnet mask and gateway together;
     * parseRecord splits it at fixed offsets of 2, 4, 4 and 4 bytes.
     */
    static final int NirTagDHCPv4Parms    = 0x09;
    static final int NirTagReqIPv6Slaac   = 0x0A;
    static final int NirTagReqDHCPv6Lease = 0x0B;

    /**
     * Each optional TLV stays null when its field is unset. Every length is cast to one byte, so
     * each value must be shorter than 256 bytes to match the one-byte length field that
     * parseRecord expects.
     */
    byte[] getRecordPayload() {
        byte[] payload = null;

        // Fixed version bytes, written whatever mVersion holds.
        byte[] version = { (byte) 1, (byte) 0 };
        byte[] wifidirect = { (byte) (mWiFiDirect ? 1 : 0) };
        byte[] macAddress = StringUtil.stringToByteArray(mMacAddress, ":", 16); //$NON-NLS-1$

        byte[] ipv6Address = mIpv6Address;
        byte[] ipv4Address = mIpv4Address;
        byte[] subnetMask = mSubnetMask;
        byte[] dhcpv4SubnetMask = mDhcpV4SubnetMask;
        byte[] dhcpv4Ipv4Address = mDhcpV4Ipv4Address;
        byte[] dhcpv4Ipv4Gateway = mDhcpV4Ipv4Gateway;
        byte[] dnsHostname = StringUtil.stringToByteArray(mDnsHostname, null, 0);

        // The UUID becomes 16 bytes: the 8 most significant bytes first, then the 8 least
        // significant, each big-endian (ByteBuffer's default order). The UUID case in parseRecord
        // reads them back in the same order.
        byte[] uuid = null;
        if (mUuid != null) {
            byte[] uuidLo = ByteBuffer.allocate(8).putLong(mUuid.getLeastSignificantBits()).array();
            byte[] uuidHi =
                    ByteBuffer.allocate(8).putLong(mUuid.getMostSignificantBits()).array();

            uuid = StringUtil.concatBytes(uuidHi, uuidLo);
        }

        byte[] dnsSdInstanceName = StringUtil.stringToByteArray(mDnsSdInstanceName, null, 0);

        // The lease time is serialized only when it differs from the -1 sentinel.
        byte[] dhcpv4AddressLeaseTime = null;
        if (mDhcpV4AddressLeaseTime != -1) {
            dhcpv4AddressLeaseTime = StringUtil.shortToBytes(mDhcpV4AddressLeaseTime);
        }

        byte[] ipv6SlaacConf = mReqIpv6SlaacConfiguration;
        byte[] dhcpv6AddrLease= mReqDhcpV6AddressLease;

        // The Wi-Fi Direct TLV is built unconditionally, always 3 bytes: tag 0x01, length 1 and
        // the flag byte.
        byte[] wiFiDirectTagBytes = {(byte) NirTagWiFiDirect};
        byte[] wiFiDirectLengthBytes = {(byte) wifidirect.length};
        byte[] wiFiDirectTLV = StringUtil.concatBytes(wiFiDirectTagBytes, wiFiDirectLengthBytes);
        wiFiDirectTLV = StringUtil.concatBytes(wiFiDirectTLV, wifidirect);

        byte[] ipv6TLV = null;
        if (ipv6Address != null) {
            byte[] ipv6TagBytes = {(byte) NirTagIPv6};
            byte[] ipv6LengthBytes = {(byte) ipv6Address.length};
            ipv6TLV = StringUtil.concatBytes(ipv6TagBytes, ipv6LengthBytes);
            ipv6TLV = StringUtil.concatBytes(ipv6TLV, ipv6Address);
        }

        byte[] ipv4TLV = null;
        if (ipv4Address != null) {
            byte[] ipv4TagBytes = {(byte) NirTagIPv4};
            byte[] ipv4LengthBytes = {(byte) ipv4Address.length};
            ipv4TLV = StringUtil.concatBytes(ipv4TagBytes, ipv4LengthBytes);
            ipv4TLV = StringUtil.concatBytes(ipv4TLV, ipv4Address);
        }

        byte[] subnetMaskTLV = null;
        if (subnetMask != null) {
            byte[] subnetMaskTagBytes = {(byte) NirTagSubnetMask};
            byte[] subnetMaskLengthBytes = {(byte) subnetMask.length};
            subnetMaskTLV = StringUtil.concatBytes(subnetMaskTagBytes, subnetMaskLengthBytes);
            subnetMaskTLV = StringUtil.concatBytes(subnetMaskTLV, subnetMask);
        }

        // The MAC TLV is only sent when a MAC address is set
        byte[] macAddressTLV = null;
        // The converted MAC bytes are emitted as they are, so the length byte is whatever
        // stringToByteArray produced.
        if (macAddress != null) {
            byte[] macTagBytes = {(byte) NirTagWiFiMac };
            byte[] macLengthBytes = {(byte) macAddress.length};
            macAddressTLV = StringUtil.concatBytes(macTagBytes, macLengthBytes);
            macAddressTLV = StringUtil.concatBytes(macAddressTLV, macAddress);
        }

        byte[] dnsHostnameTLV = null;
        if (dnsHostname != null) {
            byte[] dnsHostnameTagBytes = {(byte) NirTagDNSHostname };
            byte[] dnsHostnameLengthBytes = {(byte) dnsHostname.length};
            dnsHostnameTLV = StringUtil.concatBytes(dnsHostnameTagBytes, dnsHostnameLengthBytes);
            dnsHostnameTLV = StringUtil.concatBytes(dnsHostnameTLV, dnsHostname);
        }

        byte[] uuidTLV = null;
        if (uuid != null) {
            byte[] uuidTagBytes = {(byte) NirTagUUID };
            byte[] uuidLengthBytes = {(byte) uuid.length};
            uuidTLV = StringUtil.concatBytes(uuidTagBytes, uuidLengthBytes);
            uuidTLV = StringUtil.concatBytes(uuidTLV, uuid);
        }

        byte[] dnsSdInstanceTLV = null;
        if (dnsSdInstanceName != null) {
            byte[] dnsSdInstanceTagBytes = {(byte) NirTagDNSSDInstance };
            byte[] dnsSdInstanceLengthBytes = {(byte) dnsSdInstanceName.length};
            dnsSdInstanceTLV = StringUtil.concatBytes(dnsSdInstanceTagBytes, dnsSdInstanceLengthBytes);
            dnsSdInstanceTLV = StringUtil.concatBytes(dnsSdInstanceTLV, dnsSdInstanceName);
        }

        byte[] ipv6SlaacConfTLV = null;
        if (ipv6SlaacConf != null) {
            byte[] ipv6SlaacConfTagBytes = {(byte) NirTagReqIPv6Slaac };
            byte[] ipv6SlaacConfLenBytes = {(byte) ipv6SlaacConf.length};
            ipv6SlaacConfTLV = StringUtil.concatBytes(ipv6SlaacConfTagBytes, ipv6SlaacConfLenBytes);
            ipv6SlaacConfTLV = StringUtil.concatBytes(ipv6SlaacConfTLV, ipv6SlaacConf);
        }

        byte[] dhcpv6AddrLeaseTLV = null;
        if (dhcpv6AddrLease != null) {
            byte[] dhcpv6AddrLeaseTagBytes = {(byte) NirTagReqDHCPv6Lease };
            byte[] dhcpv6AddrLeaseLenBytes = {(byte) dhcpv6AddrLease.length};
            dhcpv6AddrLeaseTLV =
                    StringUtil.concatBytes(dhcpv6AddrLeaseTagBytes, dhcpv6AddrLeaseLenBytes);
            dhcpv6AddrLeaseTLV = StringUtil.concatBytes(dhcpv6AddrLeaseTLV, dhcpv6AddrLease);
        }

        // The DHCPv4 value joins the parts that are present, in a fixed order: lease time,
        // address, mask, gateway. With all four set as IPv4 values, the length is 2+4+4+4 = 14.
        // parseRecord reads fixed offsets, so the parts round-trip only when every part before the
        // last present one is present too. If the lease time is -1, the first two address bytes
        // would be read back as the lease time.
        byte dhcpv4Length = 0;
        byte[] dhcpv4TagBytes = {(byte) NirTagDHCPv4Parms };
        ByteArrayBuffer dhcpv4Bytes = new ByteArrayBuffer(0);
        if (dhcpv4AddressLeaseTime != null) {
            dhcpv4Length += (byte) dhcpv4AddressLeaseTime.length;
            dhcpv4Bytes.append(dhcpv4AddressLeaseTime, 0, dhcpv4AddressLeaseTime.length);
        }
        if (dhcpv4Ipv4Address != null) {
            dhcpv4Length += (byte) dhcpv4Ipv4Address.length;
            dhcpv4Bytes.append(dhcpv4Ipv4Address, 0, dhcpv4Ipv4Address.length);
        }
        if (dhcpv4SubnetMask != null) {
            dhcpv4Length += (byte) dhcpv4SubnetMask.length;
            dhcpv4Bytes.append(dhcpv4SubnetMask, 0, dhcpv4SubnetMask.length);
        }
        if (dhcpv4Ipv4Gateway != null) {
            dhcpv4Length += (byte) dhcpv4Ipv4Gateway.length;
            dhcpv4Bytes.append(dhcpv4Ipv4Gateway, 0, dhcpv4Ipv4Gateway.length);
        }

        byte[] dhcpv4TLV = null;
        // With no DHCPv4 part set, the length stays 0 and no DHCPv4 TLV is written.
        if (dhcpv4Length > 0) {
            dhcpv4TLV = StringUtil.concatBytes(dhcpv4TagBytes,
                                               new byte[] { dhcpv4Length });
            dhcpv4TLV = StringUtil.concatBytes(dhcpv4TLV, dhcpv4Bytes.toByteArray());
        }

        // parseRecord dispatches on tags, so this order does not affect reading. The first TLV is
        // always the Wi-Fi Direct one, and the MAC one follows the subnet mask when a MAC is set.
        payload = StringUtil.concatBytes(version, wiFiDirectTLV);
        payload = StringUtil.concatBytes(payload, ipv6TLV);
        payload = StringUtil.concatBytes(payload, ipv4TLV);
        payload = StringUtil.concatBytes(payload, subnetMaskTLV);
        payload = StringUtil.concatBytes(payload, macAddressTLV);
        payload = StringUtil.concatBytes(payload, dnsHostnameTLV);
        payload = StringUtil.concatBytes(payload, uuidTLV);
        payload = StringUtil.concatBytes(payload, dnsSdInstanceTLV);
        payload = StringUtil.concatBytes(payload, dhcpv4TLV);
        payload = StringUtil.concatBytes(payload, ipv6SlaacConfTLV);
        payload = StringUtil.concatBytes(payload, dhcpv6AddrLeaseTLV);

        return payload;
    }

    /**
     * Returns whether the record is parsed. On success, every field that has a recognised TLV in
     * the payload is overwritten.
     */
    @Override
    boolean parseRecord() {
        // When the base class's parseRecord returns true, the current flag is returned and the
        // payload is not read here.
        if (super.parseRecord()) {
            return mRecordParsed;
        }
        // With no payload the flag is returned unchanged and every field keeps its value.
        if (mRecordPayload == null) {
            return mRecordParsed;
        }

        ByteArrayInputStream baos =
                new ByteArrayInputStream(mRecordPayload, 0, mRecordPayload.length);

        // The first two payload bytes are the version; getRecordPayload writes them as {1, 0}.
        mVersion = (int) StringUtil.bytesToShort(StringUtil.bytesFromStream(baos, 2));

        byte[] remainingBytes = StringUtil.bytesFromStream(baos, baos.available());
        // One-byte tags and one-byte lengths match what getRecordPayload writes. getNextTLV
        // returns null once a header or value would run past the end, so a truncated final TLV
        // just ends the loop.
        TLVProcessor tlvProcessor = new TLVProcessor(remainingBytes, true, true);
        TLV tlv = tlvProcessor.getNextTLV();
        while (tlv != null) {
            int type = tlv.getType();
            // Tags not listed here fall through the switch and are ignored. A repeated tag
            // overwrites the earlier value.
            switch (type) {
            case NirTagDHCPv4Parms: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    // The DHCPv4 value is read as 2 bytes of lease time followed by three 4-byte
                    // IPv4 values, in the order getRecordPayload appends them.
                    baos = new ByteArrayInputStream(value, 0, value.length);
                    mDhcpV4AddressLeaseTime =
                            StringUtil.bytesToShort(StringUtil.bytesFromStream(baos, 2));
                    mDhcpV4Ipv4Address = StringUtil.bytesFromStream(baos, 4);
                    mDhcpV4SubnetMask = StringUtil.bytesFromStream(baos, 4);
                    mDhcpV4Ipv4Gateway = StringUtil.bytesFromStream(baos, 4);
                }
                break;
            }
            case NirTagDNSHostname: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    // Host name bytes are decoded as ASCII, the reverse of the stringToByteArray
                    // call in getRecordPayload.
                    mDnsHostname = StringUtil.bytesToASCIIString(value);
                }
                break;
            }
            case NirTagDNSSDInstance: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    mDnsSdInstanceName = StringUtil.bytesToASCIIString(value);
                }
                break;
            }
            case NirTagIPv4: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    // Stored without a length check; getIpv4Address handles the conversion and any
                    // bad length later.
                    mIpv4Address = value; // value is already in byte array form
                }
                break;
            }
            case NirTagIPv6: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    mIpv6Address = value; // value is already in byte array form
                }
                break;
            }
            case NirTagReqDHCPv6Lease: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    mReqDhcpV6AddressLease = value;
                }
                break;
            }
            case NirTagReqIPv6Slaac: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    mReqIpv6SlaacConfiguration = value;
                }
                break;
            }
            case NirTagSubnetMask: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    mSubnetMask = value; // value is already in byte array form
                }
                break;
            }
            case NirTagUUID: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    long mostSignificantBits;
                    long leastSignificantBits;

                    byte[] mostSignificantBytes = new byte[8];
                    byte[] leastSignificantBytes = new byte[8];

                    ByteArrayInputStream bais = new ByteArrayInputStream(value);
                    int bytesReadHi = bais.read(mostSignificantBytes, 0, 8);
                    int bytesReadLo = bais.read(leastSignificantBytes, 0, 8);

                    // A value shorter than 16 bytes leaves mUuid unchanged. For example, a 10-byte
                    // value reads 8 bytes and then 2, so this break leaves the switch. Bytes after
                    // the 16th are ignored.
                    if ((bytesReadHi != 8) || (bytesReadLo != 8)) {
                        break;
                    }
                    mostSignificantBits  = StringUtil.bytesToLong(mostSignificantBytes);
                    leastSignificantBits = StringUtil.bytesToLong(leastSignificantBytes);
                    mUuid = new UUID(mostSignificantBits, leastSignificantBits);
                }
                break;
            }
            case NirTagWiFiDirect: {
                byte[] value = tlv.getValue();
                if ((value != null) && (value.length > 0)) {
                    // An empty value leaves the previous flag; any first byte other than 1 gives
                    // false.
                    mWiFiDirect = (value[0] == (byte) 1);
                }
                break;
            }
            case NirTagWiFiMac: {
                byte[] value = tlv.getValue();
                if (value != null) {
                    // Turns the raw bytes back into a colon-separated hex string, the form that
                    // setMacAddress stores.
                    mMacAddress = StringUtil.bytesToHexString(value, ":", false);
                }
                break;
            }
            }
            tlv = tlvProcessor.getNextTLV();
        }

        // Set even when getNextTLV stopped early on a malformed TLV, so a true result does not
        // mean every byte was consumed.
        mRecordParsed = true;

        return mRecordParsed;
    }

    public int getVersion() {
        return mVersion;
    }

    public boolean getWiFiDirect() {
        return mWiFiDirect;
    }

    /**
     * InetAddress.getByAddress accepts 4 or 16 bytes and picks the address family from the length,
     * even when called through Inet6Address. For example, 4 stored bytes come back as an
     * Inet4Address. Any other length throws UnknownHostException, which is printed, and the method
     * returns null.
     */
    public InetAddress getIpv6Address() {
        if (mIpv6Address != null) {
            try {
                return Inet6Address.getByAddress(mIpv6Address);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same conversion as getIpv6Address: 16 stored bytes would come back as an IPv6 address, and a
     * bad length gives null.
     */
    public InetAddress getIpv4Address() {
        if (mIpv4Address != null) {
            try {
                return Inet4Address.getByAddress(mIpv4Address);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public InetAddress getSubnetMask() {
        if (mSubnetMask != null) {
            try {
                return Inet4Address.getByAddress(mSubnetMask);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public String getMacAddress() {
        return mMacAddress;
    }

    public String getDnsHostname() {
        return mDnsHostname;
    }

    public UUID getUuid() {
        return mUuid;
    }

    public String getDnsSdInstanceName() {
        return mDnsSdInstanceName;
    }

    /**
     * Returns -1 when no lease time was set or parsed.
     */
    public short getDhcpV4AddressLeaseTime() {
        return mDhcpV4AddressLeaseTime;
    }

    public InetAddress getDhcpV4Ipv4Address() {
        if (mDhcpV4Ipv4Address != null) {
            try {
                return Inet4Address.getByAddress(mDhcpV4Ipv4Address);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public InetAddress getDhcpV4SubnetMask() {
        if (mDhcpV4SubnetMask != null) {
            try {
                return Inet4Address.getByAddress(mDhcpV4SubnetMask);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public InetAddress getDhcpV4Ipv4Gateway() {
        if (mDhcpV4Ipv4Gateway != null) {
            try {
                return Inet4Address.getByAddress(mDhcpV4Ipv4Gateway);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * The SLAAC request bytes are read as an address, with the same 4-or-16-byte rule as the other
     * address getters.
     */
    public InetAddress getReqIpv6SlaacConfiguration() {
        if (mReqIpv6SlaacConfiguration != null) {
            try {
                return Inet6Address.getByAddress(mReqIpv6SlaacConfiguration);
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the stored array itself, so a caller that changes it also changes what
     * getRecordPayload writes.
     */
    public byte[] getReqDhcpV6AddressLease() {
        return mReqDhcpV6AddressLease;
    }

    public void setWiFiDirect(boolean enabled) {
        mWiFiDirect = enabled;
    }

    /**
     * Stores 4 bytes for an IPv4 address or 16 for an IPv6 one, as InetAddress.getAddress()
     * returns them; null clears the field so the TLV is left out.
     */
    public void setIpv6Address(InetAddress address) {
        if (address != null) {
            mIpv6Address = address.getAddress();
        } else {
            mIpv6Address = null;
        }
    }

    public void setIpv4Address(InetAddress address) {
        if (address != null) {
            mIpv4Address = address.getAddress();
        } else {
            mIpv4Address = null;
        }
    }

    public void setSubnetMask(InetAddress address) {
        if (address != null) {
            mSubnetMask = address.getAddress();
        } else {
            mSubnetMask = null;
        }
    }

    /**
     * Unlike the other setters, null leaves the previous MAC in place. For example,
     * "AA-BB-CC-DD-EE-FF" is stored as "AA:BB:CC:DD:EE:FF".
     */
    public void setMacAddress(String address) {
        if (address != null) {
            mMacAddress = address.replace('-', ':');
        }
    }

    public void setDnsHostname(String hostname) {
        mDnsHostname = hostname;
    }

    public void setUuid(UUID uuid) {
        mUuid = uuid;
    }

    public void setDnsSdInstanceName(String name) {
        mDnsSdInstanceName = name;
    }

    /**
     * Passing -1 marks the lease time as unset, so it is left out of the DHCPv4 TLV.
     */
    public void setDhcpV4AddressLeaseTime(short time) {
        mDhcpV4AddressLeaseTime = time;
    }

    public void setDhcpV4Ipv4Address(InetAddress address) {
        if (address != null) {
            mDhcpV4Ipv4Address = address.getAddress();
        } else {
            mDhcpV4Ipv4Address = null;
        }
    }

    public void setDhcpV4SubnetMask(InetAddress address) {
        if (address != null) {
            mDhcpV4SubnetMask = address.getAddress();
        } else {
            mDhcpV4SubnetMask = null;
        }
    }

    public void setDhcpV4Ipv4Gateway(InetAddress address) {
        if (address != null) {
            mDhcpV4Ipv4Gateway = address.getAddress();
        } else {
            mDhcpV4Ipv4Gateway = null;
        }
    }

    public void setReqIpv6SlaacConfiguration(InetAddress address) {
        if (address != null) {
            mReqIpv6SlaacConfiguration = address.getAddress();
        } else {
            mReqIpv6SlaacConfiguration = null;
        }
    }

    /**
     * The array reference is stored as given and written into the payload raw, with no conversion.
     */
    public void setReqDhcpV6AddressLease(byte[] lease) {
        mReqDhcpV6AddressLease = lease;
    }

    @Override
    byte getRecordTnf() {
        // The well-known TNF pairs with the "Ni" type from getRecordType.
        return NdefRecord.TNF_WELL_KNOWN;
    }

}
