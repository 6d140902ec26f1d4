// Stand-in for the host agent's API: a mail that could not be sent.
package com.valbevan.fusionreactor.mailer;

public class MailException extends Exception {

	public MailException(Throwable cause) {
		super(cause);
	}
}
