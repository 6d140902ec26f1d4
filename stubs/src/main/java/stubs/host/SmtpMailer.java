// Stand-in for the host agent: its mailer, sending over SMTP with javax.mail.
package stubs.host;

import com.valbevan.fusionreactor.mailer.IMailer;
import com.valbevan.fusionreactor.mailer.MailException;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

final class SmtpMailer implements IMailer {

	@Override
	public void sendHTMLEmail(String server, String to, String from, String subject, MimeMultipart body, Properties sessionProperties) throws MailException {
		Properties properties = new Properties();
		String[] hostAndPort = server.split(":");
		properties.put("mail.smtp.host", hostAndPort[0]);
		if (hostAndPort.length > 1) {
			properties.put("mail.smtp.port", hostAndPort[1]);
		}
		if (sessionProperties != null) {
			properties.putAll(sessionProperties);
		}
		// javax.mail finds its content handlers through the context class loader, which on a
		// plugin's thread is not the one that loaded javax.mail.
		Thread thread = Thread.currentThread();
		ClassLoader callers = thread.getContextClassLoader();
		thread.setContextClassLoader(Session.class.getClassLoader());
		try {
			MimeMessage message = new MimeMessage(Session.getInstance(properties));
			message.setFrom(new InternetAddress(from));
			message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
			message.setSubject(subject);
			message.setContent(body);
			Transport.send(message);
		} catch (MessagingException e) {
			throw new MailException(e);
		} finally {
			thread.setContextClassLoader(callers);
		}
	}
}
