/*
 * Starts DescriptionServer, which points Server at itself, then checks a known code's description
 * and the fallback text for a code the server answers with 404.
 */
package com.dallevan.server;

import static org.junit.Assert.assertEquals;

import com.dallevan.stubs.DescriptionServer;

import org.junit.Test;

/** The description server's answers as Server reads them. */
public class ServerTest {

	@Test
	public void aCodeTheServerLacksHasNoDescription() throws Exception {
		DescriptionServer.start();
		assertEquals("Sistema demasiado pobre, banco 1", Server.getErrorCodeDescription("P0171"));
		assertEquals("Descripción no disponible.", Server.getErrorCodeDescription("P3999"));
	}
}
