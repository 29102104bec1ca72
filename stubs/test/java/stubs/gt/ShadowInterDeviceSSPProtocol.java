package stubs.gt;

import com.solmetro.gt.ndkproxy.icc.InterDeviceSSPProtocol;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the native library's pairing protocol between two devices: random nonces, HMAC
 * commitments, a six-digit validation code from both public keys and nonces, and the link key
 * from the Diffie-Hellman secret, done with the JDK. Each result goes into the field that the
 * Java half reads, as the library does; a missing input gives a non-zero status.
 */
@Implements(InterDeviceSSPProtocol.class)
public class ShadowInterDeviceSSPProtocol {

    private static final SecureRandom random = new SecureRandom();

    @RealObject
    private InterDeviceSSPProtocol realObject;

    @Implementation
    protected void nativeInit() {
    }

    @Implementation
    protected int generateLocalRandomNonce() {
        final byte[] nonce = new byte[16];
        random.nextBytes(nonce);
        ReflectionHelpers.setField(realObject, "mLocalActivationRandomNonce", nonce);
        return 0;
    }

    @Implementation
    protected int nativeComputeCommitment(byte[] publicDHKey, byte[] publicPeerDHKey, byte[] localRandomNonce) {
        return store("mCommitment", mac(localRandomNonce, publicDHKey, publicPeerDHKey));
    }

    @Implementation
    protected int nativeCalculateValidationCode(byte[] publicDHKey, byte[] publicPeerDHKey, byte[] localRandomNonce,
                                                byte[] peerRandomNonce) {
        final byte[] digest = mac(localRandomNonce, publicDHKey, publicPeerDHKey, peerRandomNonce);
        return digest == null ? -1
                : store("mValidationCode", String.valueOf((ByteBuffer.wrap(digest).getInt() & Integer.MAX_VALUE) % 1000000).getBytes());
    }

    @Implementation
    protected int nativeCalculateDHCommitment(byte[] secret, byte[] localNonce, byte[] remoteNonce, String localId,
                                              String remoteId, boolean local) {
        return store(local ? "mDHCommitment" : "mRemoteCalculatedDHCommitment",
                mac(secret, localNonce, remoteNonce, bytes(localId), bytes(remoteId)));
    }

    @Implementation
    protected int nativeCalculateLinkKey(byte[] secret, byte[] localNonce, byte[] remoteNonce, String localId, String remoteId) {
        return store("mLinkKey", mac(secret, "link key".getBytes(), localNonce, remoteNonce, bytes(localId), bytes(remoteId)));
    }

    private int store(String field, byte[] value) {
        if (value == null) {
            return -1;
        }
        ReflectionHelpers.setField(realObject, field, value);
        return 0;
    }

    private static byte[] bytes(String id) {
        return id == null ? null : id.getBytes();
    }

    /** @return HMAC-SHA256 of the parts under the key, or null when one of them is missing */
    private static byte[] mac(byte[] key, byte[]... parts) {
        final ByteArrayOutputStream data = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            if (part == null) {
                return null;
            }
            data.writeBytes(part);
        }
        try {
            final Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data.toByteArray());
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
    }
}
