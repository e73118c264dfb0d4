// Stand-in for the Cast Companion Library's IMiniController
// (com.google.sample.castcompanionlibrary.widgets.IMiniController), written from its caller
// CastIntegrationManager: the type under which a mini controller is handed to the cast manager.
package com.google.sample.castcompanionlibrary.widgets;

public interface IMiniController {
}
