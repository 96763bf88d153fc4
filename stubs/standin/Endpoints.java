/*
 * Part of the stand-in for the app's server (see StandInServer): the endpoints that need more than
 * the generic record store, each in a class of its own, registered here.
 */
package standin;

final class Endpoints {

    private Endpoints() {
    }

    static void registerAll(StandInServer server) {
        SettingsEndpoints.register(server);
        OptometryEndpoints.register(server);
        OcrEndpoints.register(server);
        MwEndpoints.register(server);
        PatientEndpoints.register(server);
        ExamEndpoints.register(server);
        VisualChartsEndpoints.register(server);
        FundusEndpoints.register(server);
        StrabismusEndpoints.register(server);
        UsbEndpoints.register(server);
    }
}
