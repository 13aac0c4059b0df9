/*
 * Indexes CA certificates by subject name; findIssuer looks up a certificate's issuer name there
 * and returns the first candidate whose public key verifies the certificate's signature.
 */
package trust

import java.security.cert.X509Certificate
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import javax.security.auth.x500.X500Principal

class IssuerCertIndex(vararg caCerts: X509Certificate) : CertIndex {
    private val certsByIssuer: Map<X500Principal, LinkedHashSet<X509Certificate>> = LinkedHashMap<X500Principal, LinkedHashSet<X509Certificate>>().also { map ->
        caCerts.forEach { cert ->
            val subject = cert.subjectX500Principal
            // Certificates sharing a subject keep their insertion order, and an equal certificate
            // given twice is stored once.
            map.getOrPut(subject) { LinkedHashSet() }.add(cert)
        }
    }

    override fun findIssuer(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        // Yields null when no subject matches the issuer name or when no candidate verifies the
        // signature.
        return certsByIssuer[issuer]?.firstNotNullOfOrNull { candidate ->
            // The first candidate whose public key verifies the certificate's signature is the issuer.
            try {
                cert.verify(candidate.publicKey)
                candidate
            } catch (e: Exception) {
                null
            }
        }
    }

    /**
     * Map and set equality ignore order, so indexes built from the same certificates in any order
     * are equal.
     */
    override fun equals(other: Any?): Boolean = other === this
            || other is IssuerCertIndex && other.certsByIssuer == certsByIssuer

    override fun hashCode(): Int = certsByIssuer.hashCode()
}
