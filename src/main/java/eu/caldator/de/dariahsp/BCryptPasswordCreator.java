/*
 * Command-line helper that reads a BCrypt cost from standard input, then reads a password from the
 * console without echo and prints its BCrypt hash once. The password prompt repeats until a
 * trimmed password of at least six characters is given.
 */
package eu.caldator.de.dariahsp;

import java.util.Scanner;

import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder;

public class BCryptPasswordCreator {

	public static void main(String[] args) {
		boolean computed = false;
		Scanner scanner = new Scanner(System.in);
		
		System.out.println("CLI Tool to create BCrypt passwords to be used with a dariahsp derived application" );
		System.out.println("------------------------------------------------------");
		System.out.println("Please choose rounds [4-31; default: 10]");
		String input = scanner.nextLine();
		int rounds = 10;
		// An empty line keeps the default cost of 10; any other text must parse as an integer, or
		// parseInt throws.
		if(!input.isEmpty()) {
			rounds = Integer.parseInt(input);
		}
		
		while(!computed) {
			System.out.println("Provide the password that you want encoded (minimum 6 characters, no leading/trailing whitespace):");
			input = new String(System.console().readPassword()).trim();
			if(input.length() < 6) {
				System.out.println("Password too short");
				continue;
			}
			BCryptPasswordEncoder encoder = new BCryptPasswordEncoder(rounds, null);
			System.out.println("BCrypt computation successful:");
			System.out.println(encoder.encode(input));
			computed = true;
		}
		
		scanner.close();
	}

	
}
