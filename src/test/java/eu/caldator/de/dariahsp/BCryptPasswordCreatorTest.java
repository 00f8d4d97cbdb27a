/*
 * Runs BCryptPasswordCreator in its own JVM and answers its prompts as they appear: it accepts the
 * default cost, gives a too-short password, then gives a padded one. A reader thread fills a
 * shared buffer that typeAfter polls, and the test checks that the printed hash verifies the
 * trimmed password.
 */
package eu.caldator.de.dariahsp;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

/**
 * Runs the password program in a pseudo-terminal (util-linux script), as a user would at a console.
 */
public class BCryptPasswordCreatorTest {

	/**
	 * StringBuffer, because the reader thread appends to it while the test thread reads it.
	 */
	private final StringBuffer output = new StringBuffer();

	@Test
	public void printsHashOfTrimmedPasswordAfterRejectingShortOne() throws Exception {
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		String command = java + " -cp '" + System.getProperty("java.class.path") + "' " + BCryptPasswordCreator.class.getName();
		// script -qec runs the command quietly in a pseudo-terminal and passes on its exit code;
		// stderr is merged into the output that the test scans.
		Process process = new ProcessBuilder("script", "-qec", command, "/dev/null").redirectErrorStream(true).start();
		Thread reader = new Thread(() -> {
			try (InputStream in = process.getInputStream()) {
				byte[] buffer = new byte[1024];
				int n;
				while ((n = in.read(buffer)) > 0) {
					output.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
				}
			} catch (Exception e) {
				// the process has ended
			}
		});
		reader.start();
		String prompt = "Provide the password";
		try (OutputStream in = process.getOutputStream()) {
			typeAfter(in, "default: 10]", 1, "\n");
			typeAfter(in, prompt, 1, "short\n");
			typeAfter(in, prompt, 2, "  secret password  \n");
			assertTrue(process.waitFor(30, TimeUnit.SECONDS), output.toString());
		} finally {
			process.destroyForcibly();
		}
		reader.join(5000);

		String text = output.toString();
		assertTrue(text.contains("Password too short"), text);
		// +31 skips the 30-character marker and one more character; the first token after that is
		// the hash.
		String hash = text.substring(text.indexOf("BCrypt computation successful:") + 31).trim().split("\\s+")[0];
		assertTrue(hash.startsWith("$2a$10$"), text);
		assertTrue(new BCryptPasswordEncoder().matches("secret password", hash), hash);
	}

	private void typeAfter(OutputStream in, String text, int times, String answer) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		// A split with limit -1 gives one piece more than the number of occurrences, so for times
		// 2 the loop ends at three pieces, after the second prompt.
		while (output.toString().split(java.util.regex.Pattern.quote(text), -1).length <= times) {
			assertTrue(System.currentTimeMillis() < end, "no prompt '" + text + "' in: " + output);
			Thread.sleep(50);
		}
		in.write(answer.getBytes(StandardCharsets.UTF_8));
		in.flush();
	}
}
