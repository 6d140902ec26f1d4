/*
 * Stand-in for the host agent, not the agent itself. It starts Apache Felix with SCR, ConfigAdmin
 * and Log, registers the host services that the plugin binds, installs and starts the plugin
 * bundle, and takes console commands, one a line, that act as the host would on the plugin.
 */
package stubs.host;

import com.valbevan.apm.metro.api.SeriesStore;
import com.valbevan.apm.metro.api.osgi.IMetroService;
import com.valbevan.fusionreactor.config.osgi.IConfiguration;
import com.valbevan.fusionreactor.mailer.IMailer;
import com.valbevan.fusionreactor.notifications.DefaultNotification;
import com.valbevan.fusionreactor.notifications.INotificationService;
import com.valbevan.fusionreactor.osgi.pluginservice.IPluginService;
import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationElement;
import com.valbevan.fusionreactor.plugin.cfg.UxPluginConfigurationResponse;
import com.valbevan.fusionreactor.plugin.ui.extendables.PageContributorImpl;
import com.valbevan.fusionreactor.plugin.ui.helpers.TransitHelper;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;
import org.osgi.service.log.LogEntry;
import org.osgi.service.log.LogLevel;
import org.osgi.service.log.LogReaderService;

public final class Host {

	/** The host's own series, read by the plugin under the same paths. */
	static final String WEB = "/transit/txntracker/WebRequest/history";
	static final String JDBC = "/transit/txntracker/JDBCRequest/history";
	static final String CPU = "/com/valbevan/fusionreactor/apm/cpu/all/instance";
	static final String HEAP = "/com/valbevan/fusionreactor/apm/memory/heap/used";

	/** Each plugin logs to this prefix followed by its bundle's symbolic name. */
	static final String LOGGERS = "com.valbevan.fusionreactor.logging.";

	static final String MBEANS = "com.valbevan.fusionreactor.plugin.dailyreport:type=";

	/** What the system bundle exports: the host's API and the libraries that it shares. */
	private static final String EXPORTS = "com.valbevan.apm.metro.api, com.valbevan.apm.metro.api.osgi, com.valbevan.fusionreactor.config.osgi, "
			+ "com.valbevan.fusionreactor.mailer, com.valbevan.fusionreactor.notifications, com.valbevan.fusionreactor.osgi.pluginservice, "
			+ "com.valbevan.fusionreactor.plugin, com.valbevan.fusionreactor.plugin.cfg, com.valbevan.fusionreactor.plugin.template.builder, "
			+ "com.valbevan.fusionreactor.plugin.template.builder.page, com.valbevan.fusionreactor.plugin.template.builder.section, "
			+ "com.valbevan.fusionreactor.plugin.template.email, com.valbevan.fusionreactor.plugin.template.helper, "
			+ "com.valbevan.fusionreactor.plugin.ui.extendables, com.valbevan.fusionreactor.plugin.ui.helpers, "
			+ "javax.mail;version=1.6.2, javax.mail.internet;version=1.6.2, javax.mail.util;version=1.6.2, javax.activation;version=1.2.0, "
			+ "org.osgi.service.component;version=1.5.1, org.osgi.service.log;version=1.5.0, org.osgi.service.log.admin;version=1.0.0";

	/** LogLevel's order: AUDIT, ERROR, WARN, INFO, DEBUG, TRACE. */
	private static final Level[] LEVELS = { Level.SEVERE, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE, Level.FINER };

	private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	private final List<DefaultNotification> notifications = new CopyOnWriteArrayList<DefaultNotification>();
	private final SeriesStore metro = new SeriesStore();
	private final ScheduledExecutorService sampler = Executors.newSingleThreadScheduledExecutor();
	private final Framework framework;
	private final Bundle plugin;
	/** Kept here so that a level set on it lasts. */
	private final Logger pluginLogger;
	private final Handler console = new ConsoleHandler();

	/**
	 * @param bundles the folder of the bundles installed before the plugin
	 * @param data where the framework and the stored configuration live
	 */
	public Host(File bundles, File pluginJar, File data) throws Exception {
		Map<String, String> properties = new HashMap<String, String>();
		properties.put(Constants.FRAMEWORK_STORAGE, new File(data, "felix-cache").getPath());
		properties.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		properties.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, EXPORTS);
		properties.put("felix.cm.dir", new File(data, "config").getAbsolutePath());
		properties.put("org.osgi.service.log.admin.loglevel", "DEBUG");
		framework = new FrameworkFactory().newFramework(properties);
		framework.start();
		BundleContext context = framework.getBundleContext();

		context.registerService(IConfiguration.class, settings::get, null);
		context.registerService(IMailer.class, new SmtpMailer(), null);
		context.registerService(IMetroService.class, () -> metro, null);
		context.registerService(INotificationService.class, new INotificationService() {
			@Override
			public void registerNotification(DefaultNotification notification) {
				notifications.add(notification);
			}

			@Override
			public void deregisterNotification(DefaultNotification notification) {
				notifications.remove(notification);
			}
		}, null);
		ByteArrayOutputStream icon = new ByteArrayOutputStream();
		// The icon put in the html cache as fr.png is a blank, fully transparent 16x16 PNG drawn
		// here at startup, not the host's own image; any page that embeds it shows an empty
		// square.
		ImageIO.write(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "png", icon);
		Map<String, Object> htmlCache = Collections.<String, Object> singletonMap("img", Collections.singletonMap("fr.png", icon.toByteArray()));
		context.registerService(Map.class, Collections.singletonMap("html_cache", htmlCache), null);

		List<Bundle> installed = new ArrayList<Bundle>();
		File[] jars = bundles.listFiles((folder, name) -> name.endsWith(".jar"));
		Arrays.sort(jars);
		for (File jar : jars) {
			installed.add(context.installBundle(jar.toURI().toString()));
		}
		for (Bundle bundle : installed) {
			bundle.start();
		}
		plugin = context.installBundle(pluginJar.toURI().toString());
		pluginLogger = Logger.getLogger(LOGGERS + plugin.getSymbolicName());
		pluginLogger.setLevel(Level.INFO);
		pluginLogger.setUseParentHandlers(false);
		console.setLevel(Level.ALL);
		console.setFormatter(new Formatter() {
			@Override
			public String format(LogRecord record) {
				return record.getLevel() + " " + formatMessage(record) + (record.getThrown() == null ? "" : " " + record.getThrown()) + System.lineSeparator();
			}
		});
		pluginLogger.addHandler(console);
		LogReaderService logReader = context.getService(context.getServiceReference(LogReaderService.class));
		logReader.addLogListener(this::log);
		plugin.start();
		sampler.scheduleAtFixedRate(this::sample, 0, 1, TimeUnit.SECONDS);
	}

	/** What the plugin logs, and the warnings and errors that others log about it. */
	private void log(LogEntry entry) {
		if (entry.getBundle().equals(plugin) && (entry.getLoggerName().startsWith("LogService") || entry.getLogLevel().compareTo(LogLevel.WARN) <= 0)) {
			pluginLogger.log(LEVELS[entry.getLogLevel().ordinal()], entry.getMessage(), entry.getException());
		}
	}

	/** Heap used in MB and the process's CPU in %. */
	private void sample() {
		Runtime runtime = Runtime.getRuntime();
		metro.post(HEAP, (runtime.totalMemory() - runtime.freeMemory()) / 1024.0 / 1024.0);
		double cpu = ((com.sun.management.OperatingSystemMXBean) ManagementFactory.getOperatingSystemMXBean()).getProcessCpuLoad();
		if (cpu >= 0) {
			metro.post(CPU, cpu * 100);
		}
	}

	/** Runs one console command and returns what it prints; an error is returned as text. */
	public String command(String line) {
		String[] words = line.trim().split("\\s+");
		StringBuilder out = new StringBuilder();
		MBeanServer mbeans = ManagementFactory.getPlatformMBeanServer();
		try {
			switch (words[0]) {
			case "form":
				for (IPluginService service : services(IPluginService.class)) {
					for (UxPluginConfigurationElement element : service.getPlugin().getUxPluginConfigurationElements()) {
						out.append(element.getKey()).append(" | ").append(element.getLabel()).append(" | ").append(element.getValue()).append('\n');
					}
				}
				break;
			case "configure":
				for (IPluginService service : services(IPluginService.class)) {
					// a browser submits every field of the form
					Map<String, String> form = new HashMap<String, String>();
					for (UxPluginConfigurationElement element : service.getPlugin().getUxPluginConfigurationElements()) {
						form.put(element.getKey(), element.getValue());
					}
					form.putAll(parameters(words));
					List<UxPluginConfigurationResponse> responses = service.getPlugin().configure(form);
					for (UxPluginConfigurationResponse response : responses) {
						out.append(response).append('\n');
					}
					out.append(responses.isEmpty() ? "saved\n" : "");
				}
				break;
			case "page":
				out.append(services(PageContributorImpl.class).get(0).getPage(parameters(words)));
				break;
			case "set":
				settings.put(words[1], line.trim().split("\\s+", 3)[2]);
				break;
			case "request":
				// Web traffic here exists only as typed: each "request" posts one duration to the
				// history series and a count of 1 under the status-code series named by the second
				// word, so "request 250 503" adds 250 to the history and 1 under
				// ".../statuscode/503".
				metro.post(WEB, Long.parseLong(words[1]));
				metro.post(TransitHelper.TXN_STATUS_CODE_ROOT + words[2], 1);
				break;
			case "jdbc":
				metro.post(JDBC, Long.parseLong(words[1]));
				break;
			case "start":
			case "stop":
				mbeans.invoke(new ObjectName(MBEANS + "DataGathererMBean"), words[0], null, null);
				break;
			case "running":
				out.append(mbeans.getAttribute(new ObjectName(MBEANS + "DataGathererMBean"), "Running"));
				break;
			case "send":
				mbeans.invoke(new ObjectName(MBEANS + "EmailSenderMBean"), "sendNow", null, null);
				break;
			case "notifications":
				for (DefaultNotification notification : notifications) {
					out.append(notification).append('\n');
				}
				break;
			default:
				out.append("unknown command: ").append(words[0]);
			}
		} catch (Exception e) {
			out.append("error: ").append(e);
		}
		return out.toString().trim();
	}

	private static Map<String, String> parameters(String[] words) {
		Map<String, String> parameters = new HashMap<String, String>();
		for (String word : Arrays.asList(words).subList(1, words.length)) {
			String[] pair = word.split("=", 2);
			parameters.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return parameters;
	}

	private <T> List<T> services(Class<T> type) throws Exception {
		BundleContext context = framework.getBundleContext();
		List<T> found = new ArrayList<T>();
		for (ServiceReference<T> reference : context.getServiceReferences(type, null)) {
			found.add(context.getService(reference));
		}
		return found;
	}

	public void stop() throws Exception {
		sampler.shutdownNow();
		framework.stop();
		framework.waitForStop(30000);
		pluginLogger.removeHandler(console);
	}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: java -jar stubs/target/host.jar <plugin bundle jar> <data folder>");
			System.exit(2);
		}
		File hostJar = new File(Host.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		Host host = new Host(new File(hostJar.getParentFile(), "bundles"), new File(args[0]), new File(args[1]));
		System.out.println("started; commands: form, configure k=v..., page [k=v...], set key value, request <ms> <status>, jdbc <ms>, "
				+ "start, stop, running, send, notifications, quit");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit");) {
			String out = line.trim().isEmpty() ? "" : host.command(line);
			if (!out.isEmpty()) {
				System.out.println(out);
			}
		}
		host.stop();
	}
}
