/*
 * Stand-in for the DalviDex server, which drives the robots and which this project only talks to.
 * It is not the server: it keeps the users, memories, values and scenarios of one data file
 * (stubs/dalvidex-data.xml by default) and answers the client's text protocol on the SRV, MEM and
 * console web ports, on this machine only, a thread per connection, printing each line it gets.
 *
 * Start it from the project root: java stubs/DalviDexServer.java [srvPort memPort webPort [dataFile]]
 */
package stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DalviDexServer
{
    private final Element racine;
    /** Values of each memory and user, keyed by "memory user" (decimal ids). */
    private final Map<String, List<String>> valeurs = new HashMap<>();
    private final List<Connexion> connexions = new CopyOnWriteArrayList<>();
    private final List<ServerSocket> ecoutes = new ArrayList<>();
    private final List<Thread> accueils = new ArrayList<>();

    public static void main(String[] args) throws Exception
    {
        int[] ports = {5060, 5050, 5070};
        for (int i = 0; i < 3 && i < args.length; i++)
            ports[i] = Integer.parseInt(args[i]);
        DalviDexServer serveur = new DalviDexServer(args.length > 3 ? args[3] : "stubs/dalvidex-data.xml");
        ports = serveur.demarrer(ports[0], ports[1], ports[2]);
        System.out.println("DalviDex stand-in on localhost: SRV " + ports[0] + ", MEM " + ports[1] + ", WEB " + ports[2]);
    }

    public DalviDexServer(String fichier) throws Exception
    {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fichier));
        // The lists are sent on one line each: the indentation of the file goes.
        NodeList blancs = (NodeList) XPathFactory.newInstance().newXPath()
                .evaluate("//text()[normalize-space()='']", document, XPathConstants.NODESET);
        for (int i = 0; i < blancs.getLength(); i++)
            blancs.item(i).getParentNode().removeChild(blancs.item(i));
        racine = document.getDocumentElement();
        for (Element v : elements(racine, "valeurs"))
            for (Element val : elements(v, "val"))
                valeurs(Integer.parseInt(v.getAttribute("memoire")), Integer.parseInt(v.getAttribute("user"))).add(val.getTextContent());
    }

    /** Listens on this machine only; a port 0 takes a free one. Returns the ports taken. */
    public int[] demarrer(int portSrv, int portMem, int portWeb) throws IOException
    {
        String[] types = {"SRV", "MEM", "WEB"};
        int[] ports = {portSrv, portMem, portWeb};
        for (int i = 0; i < 3; i++)
        {
            ServerSocket ecoute = new ServerSocket(ports[i], 50, InetAddress.getLoopbackAddress());
            ecoutes.add(ecoute);
            ports[i] = ecoute.getLocalPort();
            String type = types[i];
            Thread accueil = new Thread(() -> accepter(ecoute, type), "stand-in " + type);
            accueils.add(accueil);
            accueil.start();
        }
        return ports;
    }

    public void arreter() throws IOException, InterruptedException
    {
        for (ServerSocket ecoute : ecoutes)
            ecoute.close();
        // A connection may still be accepted until each listening thread has ended.
        for (Thread accueil : accueils)
            accueil.join();
        for (Connexion connexion : connexions)
            connexion.socket.close();
    }

    private void accepter(ServerSocket ecoute, String type)
    {
        try
        {
            while (true)
            {
                Connexion connexion = new Connexion(type, ecoute.accept());
                connexions.add(connexion);
                new Thread(connexion, "stand-in " + type + " client").start();
            }
        } catch (IOException e)
        {
            // listening stopped
        }
    }

    private class Connexion implements Runnable
    {
        final String type;
        final Socket socket;
        final PrintWriter sortie;
        /** Identified user (decimal id), 0 before USER or after a refused one. */
        int user;
        /** REQ ALL ADD received. */
        boolean toutes;
        /** Memories asked with REQ ADD. */
        final Set<Integer> suivies = new HashSet<>();

        Connexion(String type, Socket socket) throws IOException
        {
            this.type = type;
            this.socket = socket;
            sortie = new PrintWriter(new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
        }

        public void run()
        {
            try (BufferedReader entree = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
            {
                String ligne;
                while ((ligne = entree.readLine()) != null)
                {
                    System.out.println(type + " < " + ligne);
                    try
                    {
                        synchronized (DalviDexServer.this)
                        {
                            traiter(ligne);
                        }
                    } catch (RuntimeException e)
                    {
                        System.out.println(type + " ! " + e);
                    }
                }
            } catch (IOException e)
            {
                // connection closed
            }
            connexions.remove(this);
        }

        synchronized void envoyer(String texte)
        {
            sortie.print((type.equals("MEM") ? echapper(texte) : texte) + "\n");
            sortie.flush();
        }

        void traiter(String ligne)
        {
            String[] mots = ligne.split(" ");
            switch (mots[0])
            {
            case "USER": // USER @ID0 <password> <login> QUARTIS_WEB [1.0.2]
                identifier(mots[3], mots[2].equals("[]") ? "" : mots[2]);
                break;
            case "ECHO":
                envoyer(ligne);
                break;
            case "LPX": // LPX LPX EXEC @ID<id> <name> [<params>] C @ID<user>
                executer(mots[4], user(mots[mots.length - 1]));
                break;
            case "LST_MEM":
                envoyer(xml(liste("lstmemgrp")));
                break;
            case "LST_USER":
                envoyer(xml(liste("lstusergrp")));
                break;
            case "LST_LPX":
                envoyer(xml(liste("lstlpx")));
                break;
            case "LST_GRP_MEM": // LST_GRP_MEM <group> [1]
                Element grp = trouver(liste("lstmemgrp"), "grp", "nom", mots[1]);
                envoyer("<lstmemunseulgrp>" + (grp == null ? "" : xml(grp)) + "</lstmemunseulgrp>");
                break;
            case "CONT": // CONT GET @ID<mem> @ID<user> @ID<user>
                envoyer(valMem(id(mots[2]), user(mots[3])));
                break;
            case "CONTBAS": // CONTBAS SET @ID<mem> @ID<user> @ID<user> <index> [<value>] <epoch seconds>
                ecrire(id(mots[2]), user(mots[3]), Integer.parseInt(mots[5]),
                        ligne.substring(ligne.indexOf('[') + 1, ligne.lastIndexOf(']')), this);
                break;
            case "REQ": // REQ ALL ADD @ID0 @ID0 @ID0 or REQ ADD @ID<mem> @ID0 @ID0
                if (mots[1].equals("ALL"))
                    toutes = true;
                else
                {
                    suivies.add(id(mots[2]));
                    envoyer(valMem(id(mots[2]), user(mots[3])));
                }
                break;
            default:
                break;
            }
        }

        /** The login ignoring case and the password must match a user of the list. */
        void identifier(String login, String motDePasse)
        {
            user = 0;
            for (Element u : elements(liste("lstusergrp"), "user"))
                if (u.getAttribute("nom").equalsIgnoreCase(login) && u.getAttribute("mdp").equals(motDePasse))
                    user = Integer.parseInt(u.getAttribute("id"));
            envoyer("ACK " + user);
        }

        /** Runs the steps of a scenario in order, then ends it; an unknown scenario never ends. */
        void executer(String nom, int user)
        {
            Element lpx = trouver(liste("lstlpx"), "lpx", "nom", nom);
            if (lpx == null)
                return;
            for (Element etape : elements(lpx, "*"))
            {
                if (etape.getTagName().equals("ecrire"))
                    ecrire(Integer.parseInt(trouver(liste("lstmemgrp"), "memoire", "nom", etape.getAttribute("memoire")).getAttribute("id")),
                            user, Integer.parseInt(etape.getAttribute("index")), etape.getAttribute("valeur"), null);
                else if (etape.getTagName().equals("ouvrir"))
                    envoyer("CONSOLE OPEN " + etape.getAttribute("url"));
                else if (etape.getTagName().equals("fermer"))
                    envoyer("CONSOLE CLOSE " + etape.getAttribute("console"));
            }
            envoyer("LPX FIN " + nom);
        }

        /** @ID0 is the user identified on this connection. */
        int user(String mot)
        {
            int id = id(mot);
            return id == 0 ? user : id;
        }
    }

    private String valMem(int memoire, int user)
    {
        Element m = trouver(liste("lstmemgrp"), "memoire", "id", String.valueOf(memoire));
        String defaut = m == null ? "" : m.getAttribute("defaut");
        List<String> liste = valeurs(memoire, user);
        StringBuilder bloc = new StringBuilder("VAL_MEM @ID" + hexa(memoire) + " @ID" + hexa(user) + "\nINDEX_MAX " + liste.size()
                + "\nVAL_DEFAULT " + (defaut.isEmpty() ? "[]" : defaut) + "\n");
        vals(bloc, "", liste, 1, liste.size());
        return bloc.append("}").toString();
    }

    /**
     * Index 1 or more sets that value, the memory growing to it; index 0 sets the whole memory to
     * this one value. The MOD_VAL of the changed values goes to the writer and to the user's other
     * MEM connections that asked for changes.
     */
    private void ecrire(int memoire, int user, int index, String valeur, Connexion ecrivain)
    {
        List<String> liste = valeurs(memoire, user);
        int dernier = Math.max(index, 1);
        int premier = Math.min(dernier, liste.size() + 1);
        if (index == 0)
            liste.clear();
        while (liste.size() < dernier)
            liste.add("");
        liste.set(dernier - 1, valeur);
        StringBuilder bloc = new StringBuilder("MOD_VAL @ID" + hexa(memoire) + " @ID" + hexa(user) + "\n INDEX_MAX " + liste.size() + "\n");
        vals(bloc, " ", liste, premier, dernier);
        String texte = bloc.append("}").toString();
        if (ecrivain != null)
            ecrivain.envoyer(texte);
        for (Connexion c : connexions)
            if (c != ecrivain && c.type.equals("MEM") && c.user == user && (c.toutes || c.suivies.contains(memoire)))
                c.envoyer(texte);
    }

    private static void vals(StringBuilder bloc, String marge, List<String> liste, int premier, int dernier)
    {
        for (int i = premier; i <= dernier; i++)
            bloc.append(marge).append("VAL ").append(i).append(" [").append(liste.get(i - 1)).append("]\n");
    }

    private List<String> valeurs(int memoire, int user)
    {
        return valeurs.computeIfAbsent(memoire + " " + user, k -> new ArrayList<>());
    }

    /** On MEM, '%' and every character outside printable ASCII travel as '%' and two hex digits. */
    private static String echapper(String texte)
    {
        StringBuilder sortie = new StringBuilder();
        for (char c : texte.toCharArray())
            if (c == '%' || (c != '\n' && (c < ' ' || c > '~')))
                sortie.append(String.format("%%%02X", (int) c));
            else
                sortie.append(c);
        return sortie.toString();
    }

    private static int id(String mot)
    {
        return Integer.parseInt(mot.substring("@ID".length()), 16);
    }

    private static String hexa(int id)
    {
        return Integer.toHexString(id);
    }

    private Element liste(String tag)
    {
        return elements(racine, tag).get(0);
    }

    private static Element trouver(Element parent, String tag, String attribut, String valeur)
    {
        for (Element e : elements(parent, tag))
            if (e.getAttribute(attribut).equals(valeur))
                return e;
        return null;
    }

    private static List<Element> elements(Element parent, String tag)
    {
        List<Element> liste = new ArrayList<>();
        NodeList noeuds = parent.getElementsByTagName(tag);
        for (int i = 0; i < noeuds.getLength(); i++)
            liste.add((Element) noeuds.item(i));
        return liste;
    }

    private static String xml(Node noeud)
    {
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
            StringWriter texte = new StringWriter();
            transformer.transform(new DOMSource(noeud), new StreamResult(texte));
            return texte.toString();
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
