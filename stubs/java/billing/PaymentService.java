// Stand-in for the payment service (the Alipay and WeChat payment SDKs) that a wallet top-up pays
// through: no payment can be made here, so every payment answers unpaid, unless a test has said
// with setPaid that the payer paid.
package billing;

public class PaymentService {

	private static boolean paid = false;

	/** Called by tests only: whether the payments that follow are paid. */
	public static void setPaid(boolean paid) {
		PaymentService.paid = paid;
	}

	/**
	 * Pays amount yuan through channel ("1" Alipay, "2" WeChat, as SelectBankActivity returns
	 * them); true when the payer paid.
	 */
	public static boolean pay(String channel, String amount) {
		return paid;
	}
}
