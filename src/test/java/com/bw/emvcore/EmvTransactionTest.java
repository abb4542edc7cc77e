package com.bw.emvcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.bw.dev.PosDev;
import com.bw.spdev.IccReader;
import com.bw.spdev.Ped;
import com.bw.spdev.PiccReader;
import com.bw.utils.helper.BCDHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import draderel.AndroidClient.host.Host;
import emvcard.EmvCard;
import emvcard.IssuerHost;

/**
 * EMV transactions through the core's public calls on the test card (stubs/emvcard): the README's
 * example (a contact transaction that goes online, and a contactless qPBOC one), then an offline
 * approval, a decline by the terminal action codes, a wrong PIN and a card whose certificate
 * fails offline data authentication.
 */
@RunWith(RobolectricTestRunner.class)
public class EmvTransactionTest {

	private final EmvCore emv = EmvCore.getInstance();
	private final List<Integer> verified = new ArrayList<Integer>();
	private EmvCard card;

	/**
	 * The terminal of the card's acquirer: the CA key that certified the card's issuer, and the
	 * PBOC debit application (floor limit 200.00, online PIN allowed, no electronic cash).
	 */
	@Before
	public void terminal() {
		card = EmvCard.load();
		emv.EmvEnvInit(RuntimeEnvironment.getApplication());
		emv.EmvSetCallBack(new EmvOpCallBackController() {
			public int onEmvHolderVerify(EnumDevOptExecuteStatus status, int nOptRet) {
				synchronized (verified) {
					verified.add(nOptRet);
				}
				return 0;
			}

			public int onEmvInputCipherText(EnumDevOptExecuteStatus status, int nOptRet) {
				return 0;
			}

			public int onEmvCertVerify(int certType, String certNo) {
				return -1;
			}
		});
		emv.EmvSetTermFunc(EmvCore.SUPPORT_ICC | EmvCore.SUPPORT_QPBOC);

		CapkPara.EMV_CAPK capk = new CapkPara.EMV_CAPK();
		System.arraycopy(card.caRid(), 0, capk.RID, 0, 5);
		capk.KeyID = (byte) card.caIndex();
		capk.HashInd = 1;
		capk.ArithInd = 1;
		byte[] modulus = card.caModulus();
		capk.ModulLen = modulus.length;
		System.arraycopy(modulus, 0, capk.Modul, 0, modulus.length);
		capk.ExponentLen = 1;
		capk.Exponent[0] = card.caExponent()[0];
		System.arraycopy(card.caExpiry(), 0, capk.ExpDate, 0, 3);
		byte[] published = new byte[6 + modulus.length + 1];
		System.arraycopy(capk.RID, 0, published, 0, 5);
		published[5] = capk.KeyID;
		System.arraycopy(modulus, 0, published, 6, modulus.length);
		published[6 + modulus.length] = capk.Exponent[0];
		new com.bw.help.appfun.SRsa().Hash(published, published.length, capk.CheckSum);
		emv.EmvAddCapk(capk);

		AppList.EMV_APPLIST app = new AppList.EMV_APPLIST();
		byte[] aid = BCDHelper.StrToBCD("A0000003330101");
		System.arraycopy(aid, 0, app.AID, 0, aid.length);
		app.AidLen = (byte) aid.length;
		app.SelFlag = 0; // partial match: the card's A000000333010101 is selected
		app.FloorLimitCheck = 1;
		app.FloorLimit = 20000;
		System.arraycopy(BCDHelper.StrToBCD("0010000000"), 0, app.TACDenial, 0, 5);
		System.arraycopy(BCDHelper.StrToBCD("D84004F800"), 0, app.TACOnline, 0, 5);
		System.arraycopy(BCDHelper.StrToBCD("D84000A800"), 0, app.TACDefault, 0, 5);
		System.arraycopy(BCDHelper.StrToBCD("000000123456"), 0, app.AcquierId, 0, 6);
		System.arraycopy(BCDHelper.StrToBCD("039F3704"), 0, app.dDOL, 0, 4);
		System.arraycopy(BCDHelper.StrToBCD("0020"), 0, app.Version, 0, 2);
		app.OnlinePinSpt = 1;
		app.IfContactlessTransMoneyLimitExist = 1;
		app.ContactlessTransMoneyLimit = 100000;
		app.IfTermDoCvmMoneyLimitExist = 1;
		app.TermDoCvmMoneyLimit = 50000;
		app.IfContactlessOfflineTransMoneyLimitExist = 1;
		app.ContactlessOfflineTransMoneyLimit = 50000;
		emv.EmvDelAllTermSptApp();
		assertEquals(0, emv.EmvAddTermSptApp(app));
	}

	@After
	public void takeCardsAway() {
		emv.EmvDevRelease();
		IccReader.getInstance().insert(null);
		PiccReader.getInstance().setEmvCard(null);
	}

	/** The README's example: a contact transaction of 300.00, over the floor limit, approved online. */
	@Test
	public void exampleContactTransaction() throws Exception {
		IssuerHost host = IssuerHost.start(card);
		try {
			emv.EmvSetServerIp(host.address());
			emv.EmvSetServerPort(String.valueOf(host.port()));

			// the card goes into the contact reader
			IccReader.getInstance().insert(card);
			assertEquals(PosDev.DEV_ICC, emv.EmvDevDetect(EmvCore.SUPPORT_ICC));
			assertEquals(0, emv.EmvPreProc("30000"));

			// application list (PSE) and selection, through PosIcc
			emv.EmvSetTransChannel(1);
			assertEquals(0, emv.EmvCreateAppList(0));
			assertEquals(1, emv.EmvGetAppListNum());
			assertEquals("PBOC DEBIT", emv.EmvGetAppName(0));
			assertEquals(0, emv.EmvSelectApp(0, 0));
			assertEquals(0, emv.EmvInputAmt("30000", "0"));

			// GET PROCESSING OPTIONS, READ RECORD, offline data authentication (DDA)
			assertEquals(0, emv.EmvGetProcOpt());
			assertEquals(0, emv.EmvReadRecordData());
			assertEquals(0, emv.EmvCardAuth());
			assertEquals(0, tvr()[0]);

			// processing restrictions and terminal risk management: over the floor limit
			assertEquals(0, emv.EmvProcRestric());
			emv.EmvRiskManagement();
			assertEquals(0x80, tvr()[3] & 0x80);

			// cardholder verification: offline plaintext PIN on the PIN pad, 3 tries left
			assertEquals(3 + 1, emv.EmvCheckPinCnt());
			Ped.getInstance().typePin("1234");
			assertEquals(0, holderVerify());
			assertEquals(0x02, emv.EmvGetTlvData((short) 0x9F34)[2] & 0xFF);

			// first GENERATE AC: the floor limit asks for the online step (ARQC)
			assertEquals(-31, emv.EmvTransProc());
			assertEquals(0x80, cid());

			// the online step: the issuer host checks the ARQC and approves
			byte[] rspCode = new byte[2], authCode = new byte[6], issuerAuth = new byte[32], script = new byte[256];
			int[] authCodeLen = new int[1], issuerAuthLen = new int[1], scriptLen = new int[1];
			assertEquals(Msg.ONLINE_APPROVE, Msg.cEMVOnlineProc(rspCode, authCode, authCodeLen, issuerAuth, issuerAuthLen, script, scriptLen));
			assertEquals("000001", new String(authCode, "US-ASCII"));

			// issuer authentication and the second GENERATE AC: TC
			assertEquals(0, emv.EmvOnlineTrans(Msg.ONLINE_APPROVE, rspCode, authCode, authCodeLen[0], issuerAuth,
					issuerAuthLen[0], script, scriptLen[0]));
			assertEquals(0x40, cid());
			assertEquals(0, tvr()[4] & 0x40);
			assertEquals(50000 - 30000, host.balance());
		} finally {
			host.stop();
		}
	}

	/** The README's example, contactless: a qPBOC transaction of 20.00 the card approves offline. */
	@Test
	public void exampleContactlessTransaction() {
		// the card is held to the contactless reader
		PiccReader.getInstance().setEmvCard(card);
		assertEquals(PosDev.DEV_PICC, emv.EmvDevDetect(EmvCore.SUPPORT_QPBOC));
		assertEquals(0, emv.EmvPreProc("2000"));

		// PPSE, selection and GPO, through PosPicc: the card decides at GPO
		emv.EmvSetTransChannel(4);
		assertEquals(0, emv.EmvCreateAppList(0));
		assertEquals(0, emv.EmvSelectApp(0, 0));

		EmvCore.QPboc qpboc = new EmvCore.QPboc();
		assertEquals(0, qpboc.QPbocReadRecordData());
		assertEquals(-70008, emv.EmvPiccTermProc()); // the qPBOC path
		assertEquals(1, qpboc.QPbocTrans()); // offline approval (TC)
		assertEquals(0, qpboc.QPbocFdda()); // fast DDA over the CA, issuer and card keys
		assertEquals(0, qpboc.QPbocDoCvm());
		assertArrayEquals(BCDHelper.StrToBCD("000000008000"), card.data(0x9F79));
	}

	@Test
	public void anAmountBelowTheFloorLimitIsApprovedOfflineAlsoAfterARestart() throws Exception {
		assertEquals(0, contactTransaction("10000", "1234"));
		assertEquals(0x40, cid());
		assertEquals("Y1", new String(emv.EmvGetTlvData((short) 0x8A), "US-ASCII"));
		assertArrayEquals(new byte[5], tvr());
		// the log of card numbers and amounts is the app's own, not on shared storage
		assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), "BwEMVTransLog.dat").exists());
		assertFalse(new File(Environment.getExternalStorageDirectory(), "BwEMVTransLog.dat").exists());

		// the terminal starts again from the settings it saved
		emv.EmvEnvInit(RuntimeEnvironment.getApplication());
		assertEquals(0, contactTransaction("10000", "1234"));
		assertEquals(0x40, cid());
		assertArrayEquals(new byte[5], tvr());
		assertArrayEquals(new byte[] { 0, 2 }, card.data(0x9F36));
	}

	@Test
	public void aCaKeyWhoseSavedChecksumNoLongerMatchesIsNotTrustedAfterARestart() throws Exception {
		File keys = new File(Environment.getExternalStorageDirectory(), "BwemvCAPK.dat");
		byte[] saved = Files.readAllBytes(keys.toPath());
		int at = 0;
		while (saved[at] != card.caRid()[0] || saved[at + 5] != (byte) card.caIndex()) {
			at += CapkPara.SIZE_EMV_CAPK;
		}
		saved[at + CapkPara.SIZE_EMV_CAPK - 1] ^= 0x01; // the checksum's last byte
		Files.write(keys.toPath(), saved);

		emv.EmvEnvInit(RuntimeEnvironment.getApplication());
		// without the CA key the card is not authenticated offline, so the amount goes online
		assertEquals(-31, contactTransaction("10000", "1234"));
		assertEquals(0x80, cid());
	}

	@Test
	public void aTwoByteTagThatIsSetIsReadBack() {
		byte[] cryptogram = { 1, 2, 3, 4, 5, 6, 7, 8 };
		emv.EmvSetTlvData((short) 0x9F26, cryptogram, cryptogram.length);
		assertArrayEquals(cryptogram, emv.EmvGetTlvData((short) 0x9F26));
	}

	@Test
	public void theTerminalDeniesWhatItsDenialCodesName() throws Exception {
		// this terminal declines offline instead of going online over its floor limit
		assertEquals(0, emv.EmvSetTacDenial("0010008000"));

		assertEquals(-11, contactTransaction("30000", "1234"));
		assertEquals(0x00, cid());
		assertEquals("Z1", new String(emv.EmvGetTlvData((short) 0x8A), "US-ASCII"));
		assertEquals(0x80, tvr()[3] & 0x80);
	}

	@Test
	public void aWrongPinFailsCardholderVerificationAndGoesOnline() {
		assertEquals(-31, contactTransaction("10000", "4321"));
		assertEquals(0x80, tvr()[2] & 0x80);
		assertEquals(0x01, emv.EmvGetTlvData((short) 0x9F34)[2] & 0xFF);
		assertEquals(2, card.pinTriesLeft());
		assertEquals(0x80, cid());
	}

	@Test
	public void aCardWhoseCertificateFailsIsNotApprovedOffline() {
		byte[] certificate = card.data(0x90);
		certificate[certificate.length / 2] ^= 0x01;
		card.setData(0x90, certificate);

		assertEquals(-31, contactTransaction("10000", "1234"));
		assertEquals(0x08, tvr()[0] & 0x08);
		assertNotEquals(0, emv.EmvGetTlvData((short) 0x9B)[0] & 0x80);
		assertEquals(0x80, cid());
	}

	/** A contact transaction as the example's, up to the first GENERATE AC (EmvTransProc's result). */
	private int contactTransaction(String amount, String pin) {
		IccReader.getInstance().insert(card);
		assertEquals(0, emv.EmvPreProc(amount));
		emv.EmvSetTransChannel(1);
		assertEquals(0, emv.EmvCreateAppList(0));
		assertEquals(0, emv.EmvSelectApp(0, 0));
		assertEquals(0, emv.EmvInputAmt(amount, "0"));
		assertEquals(0, emv.EmvGetProcOpt());
		assertEquals(0, emv.EmvReadRecordData());
		assertEquals(0, emv.EmvCardAuth());
		assertEquals(0, emv.EmvProcRestric());
		emv.EmvRiskManagement();
		Ped.getInstance().typePin(pin);
		assertEquals(0, holderVerify());
		return emv.EmvTransProc();
	}

	/** Starts cardholder verification on its worker thread and waits for its result. */
	private int holderVerify() {
		synchronized (verified) {
			verified.clear();
		}
		emv.EmvHolderVerify();
		Host.waitFor("cardholder verification", () -> {
			synchronized (verified) {
				return !verified.isEmpty();
			}
		}, 20);
		synchronized (verified) {
			return verified.get(0);
		}
	}

	private byte[] tvr() {
		return emv.EmvGetTlvData((short) 0x95);
	}

	private int cid() {
		return emv.EmvGetTlvData((short) 0x9F27)[0] & 0xC0;
	}
}
