// Stand-in for the host agent's API: sends mail through the instance's SMTP server.
package com.valbevan.fusionreactor.mailer;

import java.util.Properties;

import javax.mail.internet.MimeMultipart;

public interface IMailer {

	/**
	 * @param server "host" or "host:port"
	 * @param to one address or a comma-separated list
	 * @param sessionProperties further javax.mail session properties, or null
	 */
	void sendHTMLEmail(String server, String to, String from, String subject, MimeMultipart body, Properties sessionProperties) throws MailException;
}
