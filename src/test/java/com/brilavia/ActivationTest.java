/*
 * Runs the three activation messages in order. M019 trades the activation code for terminal and
 * merchant identity. M020 uses the M019 request and response to fetch the certificate file. M021
 * then completes activation at the gateway. Before M021 the test stores the pem name in shared
 * preferences and calls XConfig.initPem.
 */
package com.brilavia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brilavia.config.GlobalConfig;
import com.brilavia.config.XConfig;
import com.brilavia.service.ServiceM019;
import com.brilavia.service.ServiceM020;
import com.brilavia.service.ServiceM021;
import com.brilavia.service.request.InitRequest;
import com.brilavia.service.request.RequestM019;
import com.brilavia.service.response.ResponseM019;
import com.brilavia.service.response.ResponseM020;
import com.brilavia.service.response.ResponseM021;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

import gateway.Gateway;

public class ActivationTest extends TerminalTest {

	@Test
	public void theActivationCodeGetsTheTerminalItsCertificateAndActivatesIt() throws Exception {
		RequestM019 m019 = InitRequest.initM019(Gateway.ACTIVATION_CODE);
		ResponseM019 activation = new ServiceM019(m019).handle();
		assertEquals("00", activation.getResponseCode());
		assertEquals(Gateway.TERM_ID, activation.getTermId());
		assertEquals(Gateway.MERCHANT_ID, activation.getMerchantId());
		assertEquals(Gateway.MERCHANT_NAME, activation.getMerName());

		// M020 is built from both the M019 request and the M019 response, so it must come after a
		// successful M019.
		ResponseM020 certificate = new ServiceM020(InitRequest.initM020(m019, activation)).handle();
		assertEquals("00", certificate.getResponseCode());
		String pem = certificate.getResponseMsg();
		// The response message is the certificate's file name, read from under
		// GlobalConfig.FilePath.
		assertEquals(Gateway.TERM_ID + ".pem", pem);
		String file = new String(Files.readAllBytes(new File(GlobalConfig.FilePath + pem).toPath()), StandardCharsets.UTF_8);
		assertTrue(file.endsWith(gateway.certificate(Gateway.TERM_ID)));

		// commit() writes synchronously, so isActivation already sees the stored pem name.
		XConfig.getSharedPreferences().edit().putString(GlobalConfig.PEMNAME, pem).commit();
		assertTrue(XConfig.isActivation());
		XConfig.initPem();
		// A certificate alone does not activate the terminal at the gateway; only M021 does.
		assertFalse(gateway.activated(Gateway.TERM_ID));
		ResponseM021 done = new ServiceM021(InitRequest.initM021(activation)).handle();
		assertEquals("00", done.getResponseCode());
		assertEquals(Gateway.MERCHANT_ID, done.getMerchantId());
		assertTrue(gateway.activated(Gateway.TERM_ID));
	}
}
