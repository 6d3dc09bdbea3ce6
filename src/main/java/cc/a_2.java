/*
 * Implements a from r_2: casts the chain to g_2, takes its request and context, and passes the
 * request, the context and the results of context.i and context.d to the chain's j, returning what
 * j returns.
 */
package cc;

import dc.g_2;

import zb.r_2;
import zb.t_2;
import zb.w_2;
import zb.y_2;

public final class a_2 implements r_2 {

    public final t_2 a;

    public a_2(t_2 client) {
        this.a = client;
    }

    @Override
    public y_2 a(r_2.a_2 chain) {

        g_2 realChain = (g_2) chain;

        w_2 request = realChain.e();
        f_2 executionContext = realChain.k();

        // Requests other than GET get the more thorough connection checks.
        boolean doExtensiveHealthChecks = !request.f().equals("GET");

        return realChain.j(request, executionContext, executionContext.i(a, chain, doExtensiveHealthChecks), executionContext.d());
    }
}
