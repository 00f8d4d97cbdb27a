/*
 * Tests how SAMLRequiredAttributeAuthenticator checks provided SAML attributes against a service
 * provider's required groups. hasAllRequiredAttributes is called directly with pac4j SAMLAttribute
 * lists, while validate is fed SAML2Credentials built from real OpenSAML objects. Helpers build
 * one-group authenticators, required attributes in the URI name format, and provided attributes
 * with any format and values.
 */
package eu.caldator.de.dariahsp.authentication;

import static eu.caldator.de.dariahsp.Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC.AND;
import static eu.caldator.de.dariahsp.Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC.OPTIONAL;
import static eu.caldator.de.dariahsp.Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC.OR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.caldator.de.dariahsp.Constants;
import eu.caldator.de.dariahsp.config.saml.Attribute;
import eu.caldator.de.dariahsp.config.saml.ConditionalAttributeGroup;
import eu.caldator.de.dariahsp.config.saml.ServiceProvider;
import eu.caldator.de.dariahsp.error.RequiredAttributesException;

import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.opensaml.core.config.InitializationService;
import org.opensaml.core.xml.schema.XSString;
import org.opensaml.core.xml.util.XMLObjectSupport;
import org.opensaml.saml.saml2.core.AttributeValue;
import org.opensaml.saml.saml2.core.Conditions;
import org.opensaml.saml.saml2.core.NameID;
import org.pac4j.saml.credentials.SAML2Credentials;
import org.pac4j.saml.credentials.SAML2Credentials.SAMLAttribute;

public class SAMLRequiredAttributeAuthenticatorTest {

	/**
	 * The only name format given to required attributes, so provided attributes must use it too in
	 * order to match.
	 */
	private static final String URI = "urn:oasis:names:tc:SAML:2.0:attrname-format:uri";

	private static SAMLRequiredAttributeAuthenticator authenticator(ConditionalAttributeGroup... groups) {
		ServiceProvider sp = new ServiceProvider();
		sp.getRequiredAttributeGroups().addAll(Arrays.asList(groups));
		// "uid" names the attribute whose value, as the validate test shows, becomes the profile
		// id.
		return new SAMLRequiredAttributeAuthenticator("uid", sp);
	}

	private static ConditionalAttributeGroup group(Constants.REQUIRED_ATTRIBUTE_CHECKLOGIC check, Attribute... attributes) {
		ConditionalAttributeGroup group = new ConditionalAttributeGroup();
		group.setCheck(check);
		// A null array stays a null list, for the cases where a group has no attributes at all.
		group.setAttributes(attributes == null ? null : Arrays.asList(attributes));
		return group;
	}

	private static Attribute required(String name, String value) {
		Attribute attribute = new Attribute();
		attribute.setNameFormat(URI);
		attribute.setName(name);
		attribute.setValue(value);
		return attribute;
	}

	private static SAMLAttribute provided(String nameFormat, String name, String... values) {
		SAMLAttribute attribute = new SAMLAttribute();
		attribute.setNameFormat(nameFormat);
		attribute.setName(name);
		attribute.setAttributeValues(Arrays.asList(values));
		return attribute;
	}

	private static boolean check(ConditionalAttributeGroup group, SAMLAttribute... attributes) {
		return authenticator(group).hasAllRequiredAttributes(Arrays.asList(attributes));
	}

	@Test
	public void andOrAndOptionalGroups() {
		// uid with a null value is met by any value, and group is met because staff is one of its
		// two values; dropping group makes the AND fail.
		ConditionalAttributeGroup and = group(AND, required("uid", null), required("group", "staff"));
		assertTrue(check(and, provided(URI, "uid", "alice"), provided(URI, "group", "guest", "staff")));
		assertFalse(check(and, provided(URI, "uid", "alice")));

		// OR needs one listed attribute to be present: admin alone passes, while an unrelated uid
		// fails.
		ConditionalAttributeGroup or = group(OR, required("group", "staff"), required("group", "admin"));
		assertTrue(check(or, provided(URI, "group", "admin")));
		assertFalse(check(or, provided(URI, "uid", "alice")));

		// An OPTIONAL group passes even though its attribute is missing.
		assertTrue(check(group(OPTIONAL, required("group", "staff")), provided(URI, "uid", "alice")));
		// Without attributes, an OR group fails and an AND group passes, as an empty any and an
		// empty all would.
		assertFalse(check(group(OR, (Attribute[]) null), provided(URI, "uid", "alice")));
		assertTrue(check(group(AND, (Attribute[]) null), provided(URI, "uid", "alice")));
	}

	@Test
	public void valueNameAndNameFormatMustMatch() {
		ConditionalAttributeGroup staff = group(AND, required("group", "staff"));
		// A wrong value, another name format, another name or a null format each make the match
		// fail.
		assertFalse(check(staff, provided(URI, "group", "guest")));
		assertFalse(check(staff, provided("urn:oasis:names:tc:SAML:2.0:attrname-format:basic", "group", "staff")));
		assertFalse(check(staff, provided(URI, "role", "staff")));
		assertFalse(check(staff, provided(null, "group", "staff")));
	}

	@Test
	public void noGroupsAcceptEverythingWhileGroupsNeedAttributes() {
		// With no groups, even a null or empty attribute list is accepted. Once any group exists,
		// even an OPTIONAL one, an empty list is refused, unlike the non-empty list that passes
		// the OPTIONAL group above.
		assertTrue(authenticator().hasAllRequiredAttributes(null));
		assertTrue(authenticator().hasAllRequiredAttributes(new ArrayList<SAMLAttribute>()));
		assertFalse(authenticator(group(OPTIONAL, required("uid", null))).hasAllRequiredAttributes(new ArrayList<SAMLAttribute>()));
	}

	@Test
	public void validateLeavesProfileOrRejectsMissingAttributes() throws Exception {
		// OpenSAML must be initialized before XMLObjectSupport can build the NameID, Conditions
		// and Attribute objects.
		InitializationService.initialize();
		SAMLRequiredAttributeAuthenticator authenticator = authenticator(group(AND, required("group", "staff")));

		SAML2Credentials staff = credentials(samlAttribute("uid", "alice"), samlAttribute("group", "staff"));
		authenticator.validate(staff, null);
		// validate leaves a profile on the credentials whose id is the uid value.
		assertEquals("alice", staff.getUserProfile().getId());

		SAML2Credentials guest = credentials(samlAttribute("uid", "bob"), samlAttribute("group", "guest"));
		// A missing staff value makes validate throw RequiredAttributesException.
		assertThrows(RequiredAttributesException.class, () -> authenticator.validate(guest, null));
	}

	/** Credentials as pac4j's SAML2Client hands them to the authenticator after reading an assertion. */
	private static SAML2Credentials credentials(org.opensaml.saml.saml2.core.Attribute... attributes) {
		NameID nameId = (NameID) XMLObjectSupport.buildXMLObject(NameID.DEFAULT_ELEMENT_NAME);
		nameId.setFormat(Constants.URN_SAML2_NAMEID_TRANSIENT);
		nameId.setValue("transient-1");
		Conditions conditions = (Conditions) XMLObjectSupport.buildXMLObject(Conditions.DEFAULT_ELEMENT_NAME);
		conditions.setNotBefore(Instant.now());
		// The conditions are valid from now for 300 seconds, so the assertion is current during
		// the test.
		conditions.setNotOnOrAfter(Instant.now().plusSeconds(300));
		return new SAML2Credentials(nameId, "urn:test:idp", Arrays.asList(attributes), conditions, "session-1", Collections.<String>emptyList());
	}

	private static org.opensaml.saml.saml2.core.Attribute samlAttribute(String name, String value) throws Exception {
		org.opensaml.saml.saml2.core.Attribute attribute = (org.opensaml.saml.saml2.core.Attribute) XMLObjectSupport
				.buildXMLObject(org.opensaml.saml.saml2.core.Attribute.DEFAULT_ELEMENT_NAME);
		attribute.setNameFormat(URI);
		attribute.setName(name);
		// The value is an xs:string AttributeValue element, the usual form for string values.
		XSString xmlValue = (XSString) XMLObjectSupport.getBuilder(XSString.TYPE_NAME).buildObject(AttributeValue.DEFAULT_ELEMENT_NAME, XSString.TYPE_NAME);
		xmlValue.setValue(value);
		attribute.getAttributeValues().add(xmlValue);
		XMLObjectSupport.marshall(attribute);
		return attribute;
	}
}
