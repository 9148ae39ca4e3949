// Stands in for the clinic backend's doctor verification endpoints.
package clinic;

class ConfirmRoutes {

	static void register() {}
}
